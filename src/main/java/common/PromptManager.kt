package common

/**
 * Keeps the prompts that are due. [show] asks the provider again each time, so a prompt appears
 * when it becomes due and goes away when it no longer is.
 */
class PromptManager : PromptConfig.Callback {
    /** Told whenever the set of shown prompts changes. */
    fun interface Listener {
        fun onPromptsChanged(prompts: List<PromptConfig>)
    }

    private val shown = LinkedHashMap<PromptType, PromptConfig>()
    private val listeners = ArrayList<Listener>()

    val prompts: List<PromptConfig> get() = shown.values.toList()

    fun addListener(listener: Listener) {
        listeners.add(listener)
        listener.onPromptsChanged(prompts)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun show(type: PromptType, provider: PromptProvider) {
        val changed = if (provider.shouldShow(type)) {
            if (shown.containsKey(type)) false
            else {
                shown[type] = provider.createPrompt(type, this)
                true
            }
        } else {
            shown.remove(type) != null
        }
        if (changed) notifyChanged()
    }

    override fun onPromptDismissed(prompt: PromptConfig) {
        if (shown.values.remove(prompt)) notifyChanged()
    }

    private fun notifyChanged() {
        val current = prompts
        ArrayList(listeners).forEach { it.onPromptsChanged(current) }
    }
}
