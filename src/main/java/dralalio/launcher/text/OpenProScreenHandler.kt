package dralalio.launcher.text

import android.view.View
import dralalio.launcher.dialog.ConfirmDialog

internal class OpenProScreenHandler(private val fontOptions: FontOptionsAction) :
    (ConfirmDialog, View) -> Unit {
    override fun invoke(dialog: ConfirmDialog, v: View) {
        // Opens the pro screen on every click, whatever the panel state.
        fontOptions.fontManager.openNiagaraProFontDialog(fontOptions.context)
    }
}
