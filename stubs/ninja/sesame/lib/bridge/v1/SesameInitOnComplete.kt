// Stand-in for the Sesame launcher-integration bridge (ninja.sesame.lib.bridge.v1), which no
// registry serves: the connection callback of SesameFrontend.init.
package ninja.sesame.lib.bridge.v1

interface SesameInitOnComplete {
    fun onConnect()
    fun onDisconnect()
}
