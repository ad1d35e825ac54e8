package dralalio.launcher.ui

import androidx.recyclerview.widget.LinearLayoutManager

/** Adapter position of the first row that shows on screen, or -1 when none does. */
fun LinearLayoutManager.grujAzDVGEjr261ntH2ZUen5L7L3b(): Int = findFirstVisibleItemPosition()
