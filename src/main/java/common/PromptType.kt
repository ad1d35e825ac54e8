package common

/** The prompts a [PromptProvider] can offer on the home screen. */
enum class PromptType {
    SESAME_PERMISSION_PROMPT,
    SESAME_PRO_PROMOTION,
    SET_DEFAULT_LAUNCHER,
}
