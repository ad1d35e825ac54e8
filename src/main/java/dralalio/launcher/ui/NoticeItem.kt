/*
 * Binds a notification's icon, text and optional button into the notice layout. A tap on the row,
 * through onAttach, and a tap on the button both call the notification's click with the tapped
 * view.
 */
package dralalio.launcher.ui

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.widget.BaseItem
import app.widget.ItemModels
import common.LauncherNotification
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext

/** A notice of the home list (a [LauncherNotification]): its icon, text and button; a tap on the row or the button runs its action. */
class NoticeItem(host: LauncherContext, val notification: LauncherNotification) : BaseItem(host, 0), HomeListRow {

    override val layoutRes: Int get() = R.layout.home_item_notice

    override fun bindItem(m: ItemModels.Base) {
        val icon = m.view.findViewById<ImageView>(R.id.notice_icon)
        // An icon resource of 0 clears the image, so a rebound row shows no earlier icon.
        if (notification.iconRes != 0) icon.setImageResource(notification.iconRes) else icon.setImageDrawable(null)
        m.view.findViewById<TextView>(R.id.notice_text).text = notification.text
        val button = m.view.findViewById<Button>(R.id.notice_button)
        // A buttonRes of 0 hides the button; its text is set only when there is one.
        button.visibility = if (notification.buttonRes != 0) View.VISIBLE else View.GONE
        if (notification.buttonRes != 0) button.setText(notification.buttonRes)
        button.setOnClickListener { notification.click(it) }
    }

    override fun onAttach(v: ItemModels.Base, shadow: View) = notification.click(shadow)
}
