package base

import dralalio.launcher.core.LauncherContext

/**
 * Onboarding: the hints the launcher shows once. With [override] every hint counts as not seen
 * again, so each shows once more.
 */
class OnboardingFlow(host: LauncherContext, override: Boolean = false) {
    init {
        if (override) {
            host.preferences.edit().remove(common.OnboardingFlags.KEY).apply()
            // The running home screen asks its notices again, so the hints come back at once.
            host.stateHolder.refresh()
        }
    }
}
