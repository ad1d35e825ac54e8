/*
 * Fills a dialog builder for the font options dialog: a title, dismissal, a content layout whose
 * header fades in and then out, a subtitle, and buttons chosen by whether the current font is
 * unlocked. Unchecking the dialog's check reverts the font through the font manager.
 */
package dralalio.launcher.text

import android.view.View
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.dialog.DialogConfig.DialogBuilder
import dralalio.launcher.util.AnimationRunner
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.seconds

internal class FontOptionsAction(
    val fontManager: FontManager,
    val context: LauncherContext,
) {
    fun buildFontOptions(builder: DialogBuilder) {
        builder.setTitleResource(R.string.font_family_niagara_pro)
        builder.setDismissible()
        builder.setContentLayout(R.layout.font_niagara_pro_dialog_content) { dialog, view ->
            val interpolator = AnimationRunner.Interpolators.interpolator()
            val header = view.findViewById<TextView>(R.id.header_text_view)

            header.typeface = fontManager.niagaraProTypeface
            // The header starts invisible. The coroutine below raises it from half to full
            // opacity, waits one second, then fades it out over four seconds and sets it to GONE.
            header.alpha = 0f
            dialog.scope.launch {
                AnimationRunner(300)
                    .addAnimation { progress -> header.alpha = 0.5f + 0.5f * progress }
                    .start()
                delay(1.seconds)
                AnimationRunner(4.seconds, interpolator)
                    .addAnimation { progress -> header.alpha = 1f - progress }
                    .setOnAnimationFinish { header.visibility = View.GONE }
                    .start()
            }
        }
        builder.setSubtitle(R.string.font_niagara_neo_summary)
        // An unlocked font gets an Apply button. Otherwise the current font is passed to
        // setChecked instead.
        if (context.currentFont().state.isUnlocked)
            builder.setPositive(R.string.font_apply, ApplyProFontHandler(this))
        else builder.setChecked(context.currentFont())
        builder.setCancelButton(OpenProScreenHandler(this))
        builder.setCheckedHandler { _, checked ->
            if (!checked) {
                fontManager.revertFont(context)
            }
        }
    }
}
