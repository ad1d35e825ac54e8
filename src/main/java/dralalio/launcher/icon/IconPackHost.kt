package dralalio.launcher.icon

/**
 * A host whose icon comes from a given icon pack, named by its package.
 */
class IconPackHost(private val packageName: String) : IconHost() {
    fun getPackageName() = packageName
}
