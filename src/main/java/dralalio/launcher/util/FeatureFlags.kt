package dralalio.launcher.util

import android.os.Build

/**
 * Platform features, each true when the running Android version has it.
 */
object FeatureFlags {
    private val sdk = Build.VERSION.SDK_INT

    /** The current (non-legacy) behaviour of the notification access flow and the widget host. */
    val enabled: Boolean = true

    val isM: Boolean = sdk >= Build.VERSION_CODES.M
    val isNOrAbove: Boolean = sdk >= Build.VERSION_CODES.N
    val isP: Boolean = sdk >= Build.VERSION_CODES.P

    /** Icon.loadDrawable (23). */
    val supportsIcons: Boolean = sdk >= Build.VERSION_CODES.M
    /** MessagingStyle notifications (24). */
    val supportsMessagingStyle: Boolean = sdk >= Build.VERSION_CODES.N
    /** Notification channels and Ranking.getChannel/getImportance/canShowBadge (26). */
    val channelApi: Boolean = sdk >= Build.VERSION_CODES.O
    /** Adaptive icons (26). */
    val adaptiveIconsEnabled: Boolean = sdk >= Build.VERSION_CODES.O
    val adaptiveIcons: Boolean get() = adaptiveIconsEnabled
    /** android.app.Person, Ranking.isSuspended/getUserSentiment (28). */
    val modernApi: Boolean = sdk >= Build.VERSION_CODES.P
    /** Sender icons from android.app.Person (28). */
    val supportsConversationIcons: Boolean = sdk >= Build.VERSION_CODES.P
    /** The accessibility global action that locks the screen (28). */
    val globalLockAction: Boolean = sdk >= Build.VERSION_CODES.P
    /** Ranking smart replies/actions and NotificationChannel.hasUserSetImportance (29). */
    val rankingApi: Boolean = sdk >= Build.VERSION_CODES.Q
    /** System smart actions on notifications (29). */
    val supportsChannelActions: Boolean = sdk >= Build.VERSION_CODES.Q
    /** Conversation channels (parent channel id, conversation shortcut) (30). */
    val parentChannelApi: Boolean = sdk >= Build.VERSION_CODES.R

    /** VibrationEffect.createPredefined (29). */
    val supportsPredefinedEffects: Boolean = sdk >= Build.VERSION_CODES.Q
    /** VibrationEffect.createWaveform (26). */
    val supportsWaveformEffects: Boolean = sdk >= Build.VERSION_CODES.O
    /** PendingIntent.send with activity options (23). */
    val supportsSendOptions: Boolean = sdk >= Build.VERSION_CODES.M
    /** Saving images through MediaStore with a relative path, no storage permission (29). */
    val useMediaStore: Boolean = sdk >= Build.VERSION_CODES.Q
    /** Configuration.getLocales / LocaleList language tags (24). */
    val useLanguageTags: Boolean = sdk >= Build.VERSION_CODES.N

    /** LauncherApps app shortcuts: query, pin and start them, per user (25). */
    val supportShortcuts: Boolean = sdk >= Build.VERSION_CODES.N_MR1
    val multiUser: Boolean get() = supportShortcuts
    val SHORTCUT_LAUNCH: Boolean get() = supportShortcuts
    /** Pin requests to the launcher (LauncherApps.PinItemRequest) (26). */
    val pinRequests: Boolean = sdk >= Build.VERSION_CODES.O
    /** Runtime permissions, e.g. CALL_PHONE for call shortcuts (23). */
    val CALL_CHECK: Boolean = sdk >= Build.VERSION_CODES.M
    // CALL_CHECK under the name the Sesame action item reads.
    val callPermissionPromptEnabled: Boolean get() = CALL_CHECK

    /** Debug switch: Sesame's call actions start the call without asking for CALL_PHONE. Off by default. */
    @Volatile
    var disableCallPermissionPrompt: Boolean = false

    /** NotificationListenerService.snoozeNotification with a duration (26). */
    fun supportsSnooze(): Boolean = sdk >= Build.VERSION_CODES.O

    /** Notification dots (badges) on app icons (26). */
    fun supportsBadges(): Boolean = sdk >= Build.VERSION_CODES.O

    /** Debug switch: batch low-priority notifications in a window 5 to 15 s from now. Off by default. */
    @Volatile
    var shortBatchWindow: Boolean = false

    fun useShortWindow(): Boolean = shortBatchWindow
}
