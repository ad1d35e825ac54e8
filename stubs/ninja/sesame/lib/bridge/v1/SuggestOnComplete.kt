// Stand-in for the Sesame launcher-integration bridge (ninja.sesame.lib.bridge.v1), which no
// registry serves: the callback handed to SesameFrontend.search for late suggestions. The launcher
// only passes it through.
package ninja.sesame.lib.bridge.v1

interface SuggestOnComplete {
    fun onComplete(results: SearchResults)
}
