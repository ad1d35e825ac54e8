package common

/** One row of the App table: an activity of an installed app, per user profile. */
class Item(
    val id: Int,
    val packageName: String,
    val className: String,
    val user: Long,
    var flags: Int,
    var icon: ByteArray,
    var iconColor: Int,
    val versionCode: Long,
    val installDate: Long,
    val addedToDbDate: Long,
    val lastUpdatedDate: Long,
    var label: String,
    var normalizedLabel: String,
    val categories: Int,
    val storeCat: Int,
    var usage: Int,
    var rank: Int
)
