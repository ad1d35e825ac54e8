package dralalio.launcher.icon

/** An icon the user picked for one item, from the package [packageName]. */
sealed class CustomIcon(val packageName: String)
