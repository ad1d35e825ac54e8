package dralalio.launcher.ui

import common.PromptConfig
import common.PromptProvider
import common.PromptType
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.LauncherUtil

/** The prompt to make this app the default home app: due while it is not, unless suppressed. */
class DefaultHomePrompt(private val ctx: LauncherContext) : PromptProvider {

    override fun shouldShow(type: PromptType): Boolean =
        !ctx.launcherPrompt.suppressed && !LauncherUtil.isDefaultHome(ctx.context)

    override fun createPrompt(type: PromptType, listener: PromptConfig.Callback) = PromptConfig(
        listener,
        titleRes = R.string.prompt_set_default_launcher,
        button1TextRes = R.string.button_set_default_launcher,
        button1IconRes = R.drawable.ic_settings_24dp
    ) { _, view -> LauncherUtil.openHomeSettings(view?.context ?: ctx.activity, view) }
}
