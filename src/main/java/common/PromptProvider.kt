package common

/** Decides whether a prompt is due and builds it. */
interface PromptProvider {
    fun shouldShow(type: PromptType): Boolean

    fun createPrompt(type: PromptType, listener: PromptConfig.Callback): PromptConfig
}
