package dralalio.launcher.icon

/**
 * A host whose icon comes from a given icon pack, named by its package.
 */
class Message(private val layoutId: String) : LayoutManagerHost() {
    fun getLayoutId() = layoutId
}
