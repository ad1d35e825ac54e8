package dralalio.launcher.shortcut

/**
 * State shared by one pin change: which manager runs it, for which shortcut, and the new state.
 * ChangePinnedStateSyncCoroutine and ChangePinnedStateDbCoroutine read it as their parent.
 */
internal class ChangePinnedStateCoroutine(
    val manager: ShortcutManager,
    val shortcut: StoredShortcut,
    val pinned: Boolean
)
