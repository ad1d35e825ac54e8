/*
 * Wraps one non-"open" action of a Sesame shortcut as a launcher item whose icon slot and label
 * are both keyed by the hash of the action's category. Clicking it either asks for CALL_PHONE or
 * starts the action's intent as a new launcher task.
 */
package dralalio.launcher.sesame

import android.Manifest
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import dralalio.launcher.core.AppCore
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.scrollbar.SectionKey
import dralalio.launcher.util.FeatureFlags
import app.widget.BaseItem
import common.DeviceFeatures
import app.widget.IconInfo
import app.widget.ShortcutInfo2
import app.widget.UserHandle2
import kotlinx.coroutines.launch
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction

class SesameActionItem(
        core: AppCore,
        val shortcut: SesameShortcut,
        val action: ShortcutAction
) : ShortcutInfo2(
        core,
        UserHandle2(shortcut.packageName ?: "ninja.sesame.app.edge", core.dbAccess.getUserHandle()),
        IconInfo(action.category.hashCode(), 4)
) {
    init {
        // Construction fails with IllegalArgumentException for "open" actions.
        require(action.category != "open")
        // Uses the same category hash as the IconInfo above, so the label and icon share one slot.
        bindLabel(action.category.hashCode())
    }

    override fun getIcon(): Drawable {
        return ShortcutIconFactory.createActionIcon(appCore, action.category, shortcut.packageName)
    }

    /**
     * Pinning depends on the device, unlike SesameShortcutItem, which always allows it.
     */
    override fun isPinSupported(): Boolean = DeviceFeatures.isPinItemSupported()

    /**
     * The permission branch runs only when the action is a call, both flags allow the prompt,
     * CALL_PHONE is missing and a request is possible. In that case no call is started, so the
     * user has to tap again after granting.
     */
    override fun onClick(launcherContext: LauncherContext, v: View, item: BaseItem, savedInstanceState: Bundle?) {
        val permissionChecker = launcherContext.permissionChecker

        // Calls need the CALL_PHONE permission; ask for it instead of launching the call
        if (action.category == "call"
                && !FeatureFlags.disableCallPermissionPrompt
                && FeatureFlags.callPermissionPromptEnabled
                && !permissionChecker.hasPermission(Manifest.permission.CALL_PHONE)
                && permissionChecker.canRequest()) {

            launcherContext.launch {
                permissionChecker.requestPermission(Manifest.permission.CALL_PHONE)
            }
        } else {
            // setFlags replaces any flags already on the intent with these two, rather than adding
            // to them.
            val intent = action.intent
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            launcherContext.navigator.startActivity(intent)
        }
    }

    fun bindLabel(hashIndex: Int) {
        // A null action label is bound as an empty string under the "#" section.
        setExpandedAt(hashIndex, action.label ?: "", "#", null, 0, SectionKey.defaultSectionStyle(), 0, 0)
    }
}
