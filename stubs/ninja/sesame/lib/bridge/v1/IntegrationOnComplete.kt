// Stand-in for the Sesame launcher-integration bridge (ninja.sesame.lib.bridge.v1), which no
// registry serves: the result callback of SesameFrontend.setIntegrationState.
package ninja.sesame.lib.bridge.v1

interface IntegrationOnComplete {
    fun onComplete(success: Boolean)
}
