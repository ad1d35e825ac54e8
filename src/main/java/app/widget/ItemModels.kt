package app.widget

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.core.LauncherContext

/** View holders of the launcher's item lists. */
object ItemModels {
    /** Holds the row view of one [BaseItem]. */
    open class Base(val view: View) : RecyclerView.ViewHolder(view) {
        constructor(launcher: LauncherContext, spec: Any?, view: View) : this(view)

        /** The view the item's content goes into. */
        val containerView: ViewGroup
            get() = view as ViewGroup

        open fun isClipEnabled(): Boolean = false

        /** The load running for this row, e.g. of its icon; cancelled when the row is bound again. */
        var job: kotlinx.coroutines.Job? = null

        /** The frame a hosted widget view goes into: the row's root (a FrameLayout for widget tiles). */
        val contentView: ViewGroup
            get() = containerView
    }

    /** The card body of a notification, as NotificationItem binds it. */
    interface NotificationSource : common.NotificationAdapter.BodyViewHolder

    /** The holder of a notification card (layout item_notification). */
    open class NotificationViewHolder(val launcher: LauncherContext, view: View) : ExpandButtonModel(view), NotificationSource {
        /** The stable id of the item this holder shows, -1 while unbound. */
        var stableId: Long = -1L

        override val root: View get() = view
        override val headerView: android.widget.TextView = view.findViewById(dralalio.launcher.R.id.notification_header)
        override val titleView: android.widget.TextView = view.findViewById(dralalio.launcher.R.id.notification_title)
        override val textView: androidx.appcompat.widget.AppCompatTextView = view.findViewById(dralalio.launcher.R.id.notification_text)
        override val conversationContainer: View = view.findViewById(dralalio.launcher.R.id.notification_conversation_container)
        override val conversationTitle: android.widget.TextView = view.findViewById(dralalio.launcher.R.id.notification_conversation_title)
        override val iconView: android.widget.ImageView = view.findViewById(dralalio.launcher.R.id.notification_icon)
        override val largeIconView: android.widget.ImageView = view.findViewById(dralalio.launcher.R.id.notification_large_icon)
        override val smallIconView: android.widget.ImageView = view.findViewById(dralalio.launcher.R.id.notification_small_icon)
        override val chipGroup: com.google.android.material.chip.ChipGroup = view.findViewById(dralalio.launcher.R.id.notification_chips)
    }

    /** Whether the context's configuration is in night mode. */
    fun nightMode(context: android.content.Context): Boolean =
        context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK ==
            android.content.res.Configuration.UI_MODE_NIGHT_YES
}
