package dralalio.launcher.savesystem

/** One row of the Feed table: the item [itemId] of kind [itemType] at [itemIndex] in the feed [id]. */
class Tag(
    val id: Int,
    val type: Int,
    val itemId: Int,
    val itemType: Int,
    val itemIndex: Int
)
