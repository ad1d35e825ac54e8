package dralalio.launcher.scrollbar

/** The alphabet section of a label, under the name the shortcut items use. */
typealias SectionLabel = CharKey
