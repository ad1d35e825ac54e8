package dralalio.launcher.scrollbar

import androidx.recyclerview.widget.RecyclerView

/** Marks the list's layout and drawing invalid, so it lays out and redraws its items again. */
fun RecyclerView.r9XaMOkQvuN5fHaNuWoqQC() {
    invalidateItemDecorations()
}
