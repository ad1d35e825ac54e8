/*
 * Waits 300 ms, then applies the tile to the handler's font manager: a size option sets and
 * refreshes the size, and a file option applies its file, or the default font unless the dialog
 * state is unlocked.
 */
package dralalio.launcher.text

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ApplyFontCoroutine(
    private val handler: FontSelectionHandler,
    private val tile: FontTile,
) {
    suspend fun execute(scope: CoroutineScope) {
        delay(300)

        with(tile) {
            when {
                this is FontSizeOption -> {
                    val newSize = this@with.size()
                    val currentSize = handler.fontManager.currentSize
                    // Throws IllegalArgumentException when the size is unchanged, so setSize and
                    // refresh are skipped.
                    require(currentSize != newSize)
                    handler.fontManager.setSize(newSize)
                    handler.fontManager.refresh()
                }

                this is FontFileOption -> {
                    val dialogManager = handler.fontManager.dialogManager()
                    if (dialogManager.state.isUnlocked)
                        handler.fontManager.applyFile(file)
                    else handler.fontManager.applyDefault(handler.context)
                }
            }
        }
    }
}
