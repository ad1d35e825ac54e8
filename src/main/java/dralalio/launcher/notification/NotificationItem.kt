/*
 * Wraps one posted status-bar notification as a card item. It sorts it into a view type, pins and
 * ranks it, binds it into adapter view holders and starts its content, action and settings
 * intents. Flags, importance and category are read once at construction. The lazily built
 * NotificationContent in boundHolder carries the theme colors, icons, text and actions that the
 * bind methods read. getOrCreateHolder must run before bindBody. Equality and hashing use only the
 * notification key, so a copy made through the secondary constructor equals its source.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.view.View
import androidx.core.text.PrecomputedTextCompat
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.util.AnimationRunner
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.ViewUtils
import com.google.android.material.chip.Chip
import common.ColorHelper
import app.widget.ErrorLog
import app.widget.ImageHasher
import app.widget.ItemModels
import common.NotificationAdapter
import common.NotificationPrefs
import app.widget.ShortcutInfo2
import common.applyLaunchFlags
import common.dimen
import common.ensureChildren
import common.getChild
import common.getRect
import common.resolveAttr
import java.util.concurrent.atomic.AtomicReference

class NotificationItem(
    private val context: Context,
    val statusBarNotification: StatusBarNotification,
    private val channelInfo: ChannelInfo,
    val siblings: Collection<NotificationAction> = emptyList()
) {

    /**
     * Set only by markShown and never cleared; a copy from the secondary constructor starts
     * unshown again.
     */
    private var shown = false

    private val notificationModel = NotificationModel(statusBarNotification)
    val notification: Notification = statusBarNotification.notification
    private val extras: Bundle = notification.extras
    private val category: String? = notification.category
    val template: String? = extras.getString(Notification.EXTRA_TEMPLATE)

    /**
     * Hash of the key, cached once so equals, hashCode, matches and isSameNotification can reject
     * on an int before comparing strings.
     */
    private val idHash = key.hashCode()

    // Classify
    private val grouped = notification.group != null &&
            notification.flags and Notification.FLAG_GROUP_SUMMARY != 0

    /**
     * True unless FLAG_ONGOING_EVENT is set; an ongoing notification can't be dismissed, pinned or
     * shown by shouldShow without force.
     */
    private val dismissible = notification.flags and Notification.FLAG_ONGOING_EVENT != Notification.FLAG_ONGOING_EVENT

    private val importance = channelInfo.importance

    /**
     * Must stay below template, dismissible, importance and category, because resolveViewType
     * reads them during construction and would see unset values if this ran first.
     */
    private val viewType = resolveViewType()

    val styleInfo by lazy { NotificationStyleInfo(this) }

    /**
     * Empty until getOrCreateHolder; compareAndSet on it makes sure that concurrent callers share
     * one content.
     */
    private val boundHolder = AtomicReference<NotificationContent?>()

    /**
     * A CATEGORY_MESSAGE notification never counts here. On P the group-conversation extra
     * decides, and on N and above only the presence of a conversation title does; the P branch
     * must come first.
     */
    private val conversation = category != Notification.CATEGORY_MESSAGE && when {
        FeatureFlags.isP -> extras.getBoolean(Notification.EXTRA_IS_GROUP_CONVERSATION, false)
        FeatureFlags.isNOrAbove -> extras.containsKey(Notification.EXTRA_CONVERSATION_TITLE)
        else -> false
    }

    /**
     * True for the media template, a transport category, a media session extra or a custom-view
     * flag; computed on first read.
     */
    private val mediaStyle by LauncherUtil.fastLazy {
        template == "android.app.Notification\$MediaStyle" ||
                category == Notification.CATEGORY_TRANSPORT ||
                extras.get(Notification.EXTRA_MEDIA_SESSION) != null ||
                extras.getBoolean("android.contains.customView", false)
    }

    /**
     * Copies the notification and context but gets fresh state: unshown, with an empty boundHolder
     * and its own cached fields.
     */
    constructor(other: NotificationItem, channelInfo: ChannelInfo = other.channelInfo,
                siblings: Collection<NotificationAction> = other.siblings) :
            this(other.context, other.statusBarNotification, channelInfo, siblings)

    /**
     * Returns 0 for a template outside styleClassNames, otherwise 1, 2 or 3. Example: a
     * dismissible default-importance item with category "email" and no template passes the first
     * check, skips types 3, and gets 2. The same item ongoing or at IMPORTANCE_MIN stays at 1. A
     * null category also gives 2.
     */
    private fun resolveViewType(): Int {
        val template = template
        if (template != null && template !in styleClassNames) {
            return 0
        }
        var type = 1
        // Only channels that pass the interruption filter and aren't ambient can rise above type
        // 1.
        if (channelInfo.matchesInterruptionFilter && !channelInfo.isAmbient) {
            val isMinImportance = importance == NotificationManager.IMPORTANCE_MIN
            if (dismissible && !isMinImportance) {
                // A conversation shortcut returns 3 at once, before the category checks.
                if (channelInfo.conversationShortcut != null) {
                    return 3
                }
                if (category == Notification.CATEGORY_MESSAGE) {
                    type = 3
                } else if (category !in lowPriorityCategories) {
                    type = 2
                }
            }
        }
        return type
    }

    /**
     * Throws IllegalArgumentException when no content was created yet. The theme is refreshed
     * before the title and chips are bound, because they read smallIcon, tintColor and dimmedColor
     * from the content.
     */
    fun bindBody(launcher: LauncherContext, holder: NotificationAdapter.BodyViewHolder, skipReplyAction: Boolean) {
        val content = boundHolder.get()
        require(content != null)
        // Sync colors with the current night mode
        refreshTheme(holder.root.context, content)
        bindTitle(holder, content)
        bindImages(holder, content)
        bindChips(launcher, holder, content, skipReplyAction)
    }

    /** Binds the card body: the holder's content is built first, then bound by bindBody; the card now counts as shown. */
    fun bind(launcher: LauncherContext, source: ItemModels.NotificationSource, highlighted: Boolean) {
        getOrCreateHolder()
        bindBody(launcher, source, highlighted)
        markShown()
    }

    /** Binds an expandable card, remembering which stable id the holder now shows. */
    fun bindHolder(stableId: Long, holder: ItemModels.NotificationViewHolder) {
        holder.stableId = stableId
        bind(holder.launcher, holder, false)
    }

    /** The long-press action: the app's notification settings for this channel. */
    fun openSettings(view: View) = onItemClickOpenSettings(view)

    /**
     * Gated on FeatureFlags.isM; on lower levels it returns null without touching the
     * notification.
     */
    fun loadLargeIcon(): Drawable? = when {
        FeatureFlags.isM -> notification.getLargeIcon()?.loadDrawable(context)
        else -> null
    }

    /**
     * Reapplies the theme only when the content's stored night mode differs from the context's, so
     * repeated binds in one mode do no work.
     */
    private fun refreshTheme(context: Context, content: NotificationContent) {
        if (content.nightMode != ItemModels.nightMode(context)) {
            applyTheme(context, content)
        }
    }

    /**
     * Stores the new night mode first, so that refreshTheme skips the next bind in the same mode.
     * The night tint is a fixed dark background color; otherwise it is the content's default tint.
     * The small icon is retinted with dimmedColor on each call.
     */
    private fun applyTheme(context: Context, content: NotificationContent) {
        val nightMode = ItemModels.nightMode(context)
        content.nightMode = nightMode
        content.iconColor = resolveIconColor(nightMode)
        val tintColor = when {
            nightMode -> ColorStateList.valueOf(ImageHasher.color(this.context, R.color.background_secondary_dark))
            else -> content.defaultTintColor
        }
        content.tintColor = tintColor
        content.smallIcon = ViewUtils.tintDrawable(content.smallIcon, content.dimmedColor)
    }

    /**
     * Returns whichever result the reply helper or sendPendingIntent gives; a chip's click
     * listener ignores it.
     */
    private fun openItemIntent(launcher: LauncherContext, content: NotificationContent, action: NotificationAction, view: View): Boolean {
        // The reply action's chip opens the conversation through appWidgetHelper instead of
        // firing its own PendingIntent.
        val reply = content.replyAction?.takeIf { action.action == it.androidAction }
        return when {
            reply != null -> launcher.notificationReplyHelper.openConversation(reply)
            else -> LauncherUtil.sendPendingIntent(context, view, action.intent)
        }
    }

    /**
     * With appSettings it opens the app's notification settings and passes the channel id under
     * the fragment-args key, both directly and inside a bundle. Otherwise it opens the channel's
     * own settings page through EXTRA_CHANNEL_ID. Both carry the app package.
     */
    fun onItemClickOpenSettings(view: View? = null, appSettings: Boolean = true) {
        val channelId = channelInfo.channelId
        val action = if (appSettings) Settings.ACTION_APP_NOTIFICATION_SETTINGS else Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS
        val intent = Intent(action)
        if (appSettings) {
            val bundle = Bundle()
            intent.putExtra(":settings:fragment_args_key", channelId)
            bundle.putString(":settings:fragment_args_key", channelId)
            intent.putExtra(":settings:show_fragment_args", bundle)
        } else {
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
        }
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, notificationModel.packageName)
        intent.applyLaunchFlags()

        // With no view there are no source bounds, and the default options replace view-based
        // animation options.
        intent.sourceBounds = if (view == null) null else getRect(view)
        val runner = AnimationRunner.optionsFor(view)
        val options = runner ?: AnimationRunner.defaultOptions(context)
        try {
            context.startActivity(intent, options)
        } catch (e: ActivityNotFoundException) {
            ErrorLog.report(context)
        } catch (e: Exception) {
            ErrorLog.reportError(context, e)
        }
    }

    private fun supportsText(): Boolean = true

    /**
     * The header comes from the shortcut label rather than the notification. The title and text
     * rows are each hidden when empty.
     */
    fun bindText(shortcut: ShortcutInfo2, holder: NotificationAdapter.NotificationViewHolder) {
        val info = styleInfo
        val title = info.title
        val text = info.text
        bindConversationTitle(holder)

        holder.headerView.text = shortcut.label

        val showTitle = supportsText() && !title.isNullOrEmpty()
        val showText = supportsText() && text.isNotEmpty()

        when {
            showTitle -> {
                holder.titleView.visibility = View.VISIBLE
                holder.titleView.text = title
            }
            else -> holder.titleView.visibility = View.GONE
        }

        when {
            showText -> {
                holder.textView.visibility = View.VISIBLE
                // Messaging items get three lines and others one; the setter is called only when
                // the value changes.
                val lines = if (isMessagingView()) 3 else 1
                if (holder.textView.maxLines != lines) {
                    holder.textView.maxLines = lines
                }
                holder.textView.text = text
            }
            else -> holder.textView.visibility = View.GONE
        }
    }

    /**
     * The content's header text wins; styleInfo.header is the fallback, and the row is hidden only
     * when both are null or empty.
     */
    private fun bindTitle(holder: NotificationAdapter.BodyViewHolder, content: NotificationContent) {
        val headerText = content.headerText
        val fallbackHeader = styleInfo.header
        val smallIcon = content.smallIcon
        val showHeader = !headerText.isNullOrEmpty()

        if (showHeader || !fallbackHeader.isNullOrEmpty()) {
            holder.headerView.visibility = View.VISIBLE
            holder.headerView.text = if (showHeader) headerText else fallbackHeader
        } else {
            holder.headerView.visibility = View.GONE
        }
        bindConversationTitle(holder)

        // The small icon shows only when there is no big picture and an icon exists.
        when {
            content.bigPicture == null && smallIcon != null -> {
                holder.iconView.visibility = View.VISIBLE
                holder.iconView.setImageDrawable(smallIcon)
            }
            else -> holder.iconView.visibility = View.GONE
        }
    }

    /**
     * The container and the title share one test, so both are visible or both are gone.
     */
    fun bindConversationTitle(holder: NotificationAdapter.NotificationViewHolder) {
        val titleText = conversationTitleText()
        val showTitle = !titleText.isNullOrEmpty()

        holder.conversationContainer.visibility = if (showTitle) View.VISIBLE else View.GONE

        when {
            showTitle -> {
                holder.conversationTitle.visibility = View.VISIBLE
                holder.conversationTitle.text = titleText
            }
            else -> holder.conversationTitle.visibility = View.GONE
        }
    }

    /**
     * Fills the picture, text and icon views from the prepared content; the title row is always
     * hidden on this body path.
     */
    private fun bindImages(holder: NotificationAdapter.BodyViewHolder, content: NotificationContent) {
        val bigPicture = content.bigPicture
        val largeIcon = content.largeIcon
        val text = content.text
        val showText = text.isNotEmpty()

        when {
            bigPicture != null -> {
                holder.largeIconView.visibility = View.VISIBLE
                holder.largeIconView.setImageDrawable(bigPicture)
            }
            else -> holder.largeIconView.visibility = View.GONE
        }

        holder.titleView.visibility = View.GONE

        val textView = holder.textView
        when {
            showText -> {
                textView.visibility = View.VISIBLE
                // The text is laid out through a PrecomputedTextCompat future with no executor
                // given, so the view receives it when the future completes.
                textView.setTextFuture(PrecomputedTextCompat.getTextFuture(text, textView.textMetricsParamsCompat, null))
            }
            else -> textView.visibility = View.GONE
        }
        when {
            // The content's large icon is shown in smallIconView and hidden when absent.
            largeIcon != null -> {
                holder.smallIconView.visibility = View.VISIBLE
                holder.smallIconView.setImageDrawable(largeIcon)
            }
            else -> holder.smallIconView.visibility = View.GONE
        }
    }

    /**
     * Lays out one chip per action from startIndex, then one per smart reply. Action chips use the
     * content's colors with no border; reply chips use theme attributes and a stroke.
     */
    private fun bindChips(launcher: LauncherContext, holder: NotificationAdapter.BodyViewHolder, content: NotificationContent, skipReplyAction: Boolean) {

        val actions = content.actions

        val replyAction = content.replyAction
        // With a reply action and skipReplyAction, the first action is not turned into a chip.
        val startIndex = when (replyAction) {
            null -> 0
            else -> if (skipReplyAction) 1 else 0
        }
        val chipGroup = holder.chipGroup
        val actionCount = actions.size - startIndex
        val smartReplies = replyAction?.smartReplies
        // Example: 3 actions, a reply action with skipReplyAction, and 2 smart replies give
        // actionCount 2 and 4 chips. Chips 0–1 show actions 1–2, and chips 2–3 show replies 0–1.
        val totalChips = actionCount + if (smartReplies == null) 0 else smartReplies.size
        val chipContext = holder.root.context

        // Called with the needed chip count and a factory for new chips, each set to the
        // launcher's font.
        ensureChildren(chipGroup, totalChips) {
            Chip(chipContext).apply {
                typeface = launcher.appearance().fonts().typeface(true, true)
            }
        }

        for (i in 0 until chipGroup.childCount) {
            when {
                // Add actions
                i < actionCount -> {
                    val action = actions[i + startIndex]
                    val chip = chipGroup.getChild(i) as Chip
                    chip.text = action.title
                    chip.tag = action
                    chip.chipIcon = action.icon
                    chip.chipStrokeWidth = 0f
                    chip.setTextColor(content.dimmedColor)
                    chip.setChipBackgroundColor(content.tintColor)
                    // The click goes through openItemIntent, so a chip for the reply action opens
                    // the conversation instead of sending its intent.
                    chip.setOnClickListener { view -> openItemIntent(launcher, content, action, view) }
                }

                // Add replies
                else -> {
                    val replyBackground = ColorStateList.valueOf(chipGroup.context.resolveAttr(R.attr.backgroundColor))
                    val borderWidth = context.dimen(R.dimen.notification_reply_chip_stroke_width)
                    val reply = smartReplies!![i - actionCount]
                    val chip = chipGroup.getChild(i) as Chip
                    chip.text = reply
                    chip.tag = reply
                    chip.chipIcon = null
                    chip.chipStrokeWidth = borderWidth
                    chip.setTextColor(chipGroup.context.resolveAttr(R.attr.onBackgroundSecondaryColor))
                    chip.setChipBackgroundColor(replyBackground)
                    // Sends the chip's own text as the reply through the content's reply action.
                    chip.setOnClickListener { launcher.notificationReplyHelper.sendReply(replyAction!!, chip.text) }
                }
            }
        }
    }

    fun setCount(count: Int?) {
    }

    fun setTimestamp(timestamp: Long?) {
    }

    /**
     * Falls back to fullScreenIntent when there is no contentIntent. After a successful send, an
     * auto-cancel item still in the queue is cancelled by key; with no listener nothing is
     * cancelled. A failed send is reported and returns false.
     */
    fun openContentIntent(launcher: LauncherContext, view: View): Boolean  {
        val pending = (notification.contentIntent) ?: notification.fullScreenIntent
        if (LauncherUtil.sendPendingIntent(context, view, pending, null)) {
            if (isAutoCancel() && shouldShow(launcher, true)) launcher.notificationHost.listener?.cancelNotification(key)
            return true
        } else {
            ErrorLog.report(context)
            return false
        }
    }

    private fun isAutoCancel() = (notification.flags and Notification.FLAG_AUTO_CANCEL != 0)

    /**
     * The order matters. A non-dismissible item is never pinned, showAll pins the rest, and
     * IMPORTANCE_HIGH is excluded before the category test.
     */
    val isPinned: Boolean get() = when {
        // Example: a dismissible item at default importance with a null category and showAll off
        // is pinned; the same item at IMPORTANCE_HIGH is not.
        !dismissible -> false
        NotificationPrefs.showAll() -> true
        importance == NotificationManager.IMPORTANCE_HIGH -> false
        else -> category == null || category in conversationCategories
    }

    fun markShown() {
        shown = true
    }

    fun hasLargeIcon(): Boolean = FeatureFlags.isM && notification.getLargeIcon() != null

    /**
     * True for every supported or absent template; only viewType 0 fails.
     */
    fun hasViewType(): Boolean = viewType > 0

    /** Only an item of a supported template can become the current item of its queue. */
    val isExpandable: Boolean
        get() = hasViewType()

    /**
     * True for types 2 and 3.
     */
    fun isProminent(): Boolean = viewType > 1

    val key: String
        get() = statusBarNotification.key

    /**
     * The cached hashes are checked first as a cheap reject; the key comparison decides.
     */
    private fun isSameNotification(other: NotificationItem): Boolean {
        if (idHash != other.idHash) return false

        return key == other.key
    }

    val group: String?
        get() = notification.group

    private val sortKey: String?
        get() = notification.sortKey

    private fun conversationTitleText(): CharSequence? = styleInfo.messaging?.conversationTitle

    fun hasNewMessagesSince(time: Long): Boolean = styleInfo.messaging?.hasMessagesAfter(time) ?: false

    /**
     * The notification's own when field, not the time it was posted.
     */
    val recentTime: Long
        get() = notification.`when`

    val postedTime: Long
        get() = statusBarNotification.postTime

    val isConversation: Boolean
        get() = conversation

    val isMediaStyle: Boolean
        get() = mediaStyle

    fun getContext(): Context {
        return context
    }

    fun getExtras(): Bundle {
        return extras
    }

    fun getChannelInfo() = channelInfo

    fun getNotificationModel(): NotificationModel {
        return notificationModel
    }

    /**
     * Compares view type, then importance, then the more recent when time; a full tie gives false
     * both ways.
     */
    private fun outranks(other: NotificationItem): Boolean {
        if (viewType != other.viewType) return viewType > other.viewType
        return if (importance != other.importance) importance > other.importance else recentTime > other.recentTime
    }

    /**
     * Stricter than equals: it needs the same key, the same post time and an equal channel info.
     */
    fun isDuplicateOf(other: NotificationItem): Boolean {
        if (this === other) return true
        if (!isSameNotification(other) || postedTime != other.postedTime) return false

        return channelInfo == other.channelInfo
    }

    /**
     * Same key only; post time and channel are ignored.
     */
    fun isEquivalentTo(other: NotificationItem): Boolean {
        if (this === other) return true
        return if (!isSameNotification(other)) false else true
    }

    val isDismissible: Boolean get() = dismissible

    val isGrouped: Boolean get() = grouped

    val isShown: Boolean get() = shown

    /**
     * Compares only the sizes of the smart action and reply lists, not their contents.
     */
    fun hasSameChannelCounts(other: NotificationItem): Boolean {
        return channelInfo.smartActions.size == other.channelInfo.smartActions.size &&
                channelInfo.smartReplies.size == other.channelInfo.smartReplies.size
    }

    fun isMessagingView(): Boolean = viewType == 3

    /**
     * A non-dismissible item is shown only when forced, and only while the launcher's queue
     * contains it.
     */
    fun shouldShow(launcher: LauncherContext, force: Boolean): Boolean {
        return if (dismissible || force) {
            launcher.notificationQueue.contains(this)
        } else {
            false
        }
    }

    /**
     * Looks up an item by a key and its precomputed hash without building an item.
     */
    fun matches(otherKey: String, hash: Int): Boolean = idHash == hash && key == otherKey

    /**
     * When both have a group, the group name that compares greater comes first. With the same
     * group a summary precedes a non-summary, and isRankedBefore settles the rest. Example: groups
     * "b" and "a" give true. When either group is null, the result is true only when this item has
     * a group.
     */
    fun isSortedBefore(other: NotificationItem): Boolean {
        val group1 = group
        val group2 = other.group
        if (group1 != null && group2 != null) {
            val compareValue = group1.compareTo(group2)
            return if (compareValue != 0) compareValue > 0
            else if (grouped && !other.grouped) true
            else if (!grouped && other.grouped) false
            else isRankedBefore(other)
        }
        return group1 != null
    }

    /**
     * Higher importance first. Then, with both sort keys present, ascending key order, with
     * outranks as the tiebreak. With one sort key, the item that has it comes first; with none,
     * the result is false.
     */
    fun isRankedBefore(other: NotificationItem): Boolean {
        if (importance != other.importance) return importance > other.importance

        val sortKey1 = sortKey
        val sortKey2 = other.sortKey
        return if (sortKey1 != null && sortKey2 != null) {
            val compareValue = sortKey1.compareTo(sortKey2)
            if (compareValue != 0) compareValue < 0 else outranks(other)
        } else {
            sortKey1 != null
        }
    }

    fun getOrCreateHolder(): NotificationContent {
        return boundHolder.get() ?: NotificationContent(this).let {
            // Only the first instance to win compareAndSet is stored in boundHolder. A caller that
            // loses returns the stored one.
            if (boundHolder.compareAndSet(null, it)) it else boundHolder.get()!!
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is NotificationItem) {
            return false
        }

        return isSameNotification(other)
    }

    override fun hashCode() = idHash

    fun getCategory(): String? {
        return category
    }

    /**
     * Runs once per content: the summaryBuilt flag is set even when no actions are found, so every
     * later call returns null. The summary is a copy that carries the collected actions as
     * siblings, and its own flag is set so it never builds another summary.
     */
    fun buildGroupSummary(): NotificationItem? {
        val content = getOrCreateHolder()
        if (content.summaryBuilt.getAndSet(true)) {
            return null
        }
        val collect = ActionExtractor.collect(content.text, recentTime, context)
        if (collect.isEmpty()) {
            return null
        }
        val summary = NotificationItem(this, siblings = collect)
        summary.getOrCreateHolder().summaryBuilt.getAndSet(true)
        return summary
    }

    fun getContrastColor(): Int {
        return ColorHelper.contrastColor(notification.color, -1, true, 3.0)
    }

    /**
     * Night mode always uses the fixed dark icon color. Otherwise a nonzero contrast color of the
     * notification color is used, and zero falls back to the default icon color.
     */
    fun resolveIconColor(nightMode: Boolean): Int {
        return when {
            nightMode -> ImageHasher.color(context, R.color.on_background_dark)
            getContrastColor() != 0 -> getContrastColor()
            else -> ImageHasher.color(context, R.color.notification_icon_default_color)
        }
    }

    /**
     * Reading styleInfo here creates the lazy style info if no bind has done so.
     */
    override fun toString(): String {
        return styleInfo.header.toString() + ": " + styleInfo.title.toString() + " - " + styleInfo.text.toString()
    }

    companion object {

        /**
         * Categories that keep an item at view type 1 in resolveViewType.
         */
        private val lowPriorityCategories = setOf(
                Notification.CATEGORY_PROMO, Notification.CATEGORY_SYSTEM,
                Notification.CATEGORY_PROGRESS, Notification.CATEGORY_ERROR,
                Notification.CATEGORY_SERVICE)

        /**
         * Categories that let an item be pinned by isPinned; CATEGORY_PROMO is also in
         * lowPriorityCategories.
         */
        private val conversationCategories = setOf(
                Notification.CATEGORY_SOCIAL, Notification.CATEGORY_RECOMMENDATION,
                Notification.CATEGORY_PROMO
        )

        /**
         * Templates accepted by resolveViewType; any other non-null template gives view type 0.
         */
        private val styleClassNames = setOf(
                "android.app.Notification\$Style",
                "android.app.Notification\$MessagingStyle",
                "android.app.Notification\$BigTextStyle",
                "android.app.Notification\$InboxStyle",
                "android.app.Notification\$BigPictureStyle",
        )
    }
}
