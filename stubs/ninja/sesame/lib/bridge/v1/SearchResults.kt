// Stand-in for the Sesame launcher-integration bridge (ninja.sesame.lib.bridge.v1), which no
// registry serves: the result of SesameFrontend.search, a list of shortcuts.
package ninja.sesame.lib.bridge.v1

class SearchResults(val shortcuts: List<SesameShortcut>)
