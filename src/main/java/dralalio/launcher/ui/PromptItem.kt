/*
 * Shows a PromptConfig in the same notice layout that NoticeItem uses: the button icon as the
 * row's icon, the title as the text, and the first button, always visible. A tap on the row or on
 * the button runs performClick with the tapped view.
 */
package dralalio.launcher.ui

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.widget.BaseItem
import app.widget.ItemModels
import common.PromptConfig
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext

/** A prompt card of the home list: its icon, title and button; the button runs the prompt. */
class PromptItem(host: LauncherContext, val prompt: PromptConfig) : BaseItem(host, 0), HomeListRow {

    override val layoutRes: Int get() = R.layout.home_item_notice

    override fun bindItem(m: ItemModels.Base) {
        m.view.findViewById<ImageView>(R.id.notice_icon).setImageResource(prompt.button1IconRes)
        m.view.findViewById<TextView>(R.id.notice_text).setText(prompt.titleRes)
        val button = m.view.findViewById<Button>(R.id.notice_button)
        button.visibility = View.VISIBLE
        button.setText(prompt.button1TextRes)
        button.setOnClickListener { prompt.performClick(it) }
    }

    override fun onAttach(v: ItemModels.Base, shadow: View) = prompt.performClick(shadow)
}
