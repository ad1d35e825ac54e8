/*
 * Fills a confirm dialog's view with the launcher icon and app-name header, then switches on its
 * compound button after a delay. The switch is set in a coroutine launched in the dialog's scope,
 * so cancelling that scope within the 800 ms stops it.
 */
package dralalio.launcher.notification

import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.dialog.ConfirmDialog
import dralalio.launcher.util.FeatureFlags
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Being an object of function type, it can be passed wherever a (ConfirmDialog, View) binder
 * function is expected.
 */
internal object NotificationDialogBinder : (ConfirmDialog, View) -> Unit {

    override fun invoke(dialog: ConfirmDialog, view: View) {
        // Icon
        val iconDrawable: Drawable?
        if (FeatureFlags.adaptiveIconsEnabled) {
            // Builds the icon from two layers: a solid dark-blue background and the launcher
            // foreground drawable.
            iconDrawable = AdaptiveIconDrawable(
                ColorDrawable(ContextCompat.getColor(dialog.activity, R.color.niagara_dark_blue)),
                dialog.activity.getDrawable(R.drawable.ic_launcher_foreground)
            )
        } else {
            iconDrawable = dialog.activity.getDrawable(R.mipmap.ic_launcher)
        }
        view.findViewById<ImageView>(R.id.icon_image_view).setImageDrawable(iconDrawable)
        // Header
        view.findViewById<TextView>(R.id.header_text_view).setText(R.string.app_name_untranslated)
        // Turn on the switch after 800 ms
        dialog.scope.launch {
            // The delay suspends the coroutine rather than blocking the thread.
            delay(800)
            view.findViewById<SwitchMaterial>(R.id.compound_button).isChecked = true
        }
    }
}
