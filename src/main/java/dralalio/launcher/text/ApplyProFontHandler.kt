/*
 * Handles a confirm-dialog click by launching a coroutine on the launcher context that changes the
 * font manager's panel state after a delay and then reloads the font list.
 */
package dralalio.launcher.text

import android.view.View
import dralalio.launcher.dialog.ConfirmDialog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ApplyProFontHandler(private val fontOptions: FontOptionsAction) :
        (ConfirmDialog, View) -> Unit {
    override fun invoke(dialog: ConfirmDialog, v: View) {
        // 상태가 3이 아닐 때만 300ms 기다린 뒤 상태를 바꿈
        if (fontOptions.fontManager.panelState != 3) {
            val launcherCtx = fontOptions.context

            launcherCtx.launch {
                delay(300L)
                // 상태를 3으로 바꿈
                fontOptions.fontManager.panelState = 3
                // Runs after the assignment, so the reload happens with panelState already set to
                // 3.
                fontOptions.fontManager.refreshFontList()
            }
        }
    }
}
