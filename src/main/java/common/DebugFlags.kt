package common

/**
 * Switches for trying out purchase states in debuggable builds; each is off unless set, and none
 * has any effect in a release build. None of them can grant pro.
 */
object DebugFlags {
    @Volatile
    var verificationErrorSimulated = false

    @Volatile
    var proIapIgnored = false

    @Volatile
    var proSubIgnored = false

    @Volatile
    var trialEligibilityForced = false

    /** Verification fails with code 7 while purchases are stored. */
    fun simulateVerificationError(): Boolean = BuildInfo.isDebug() && verificationErrorSimulated

    /** A valid lifetime purchase does not count. */
    fun ignoreProIap(): Boolean = BuildInfo.isDebug() && proIapIgnored

    /** A valid subscription does not count. */
    fun ignoreProSub(): Boolean = BuildInfo.isDebug() && proSubIgnored

    /** The free trial is offered even after an earlier subscription. */
    fun forceTrialEligible(): Boolean = BuildInfo.isDebug() && trialEligibilityForced
}
