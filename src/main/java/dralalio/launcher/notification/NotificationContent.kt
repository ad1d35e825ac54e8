/*
 * Builds display-ready content from a NotificationItem: a capped action list with the reply action
 * first, a title, styled body text, icons, a rounded big picture and colors. The init block
 * computes everything once and in a fixed order. Actions are gathered first: wearable actions, or
 * else the notification's own actions, then smart actions in the free slots, then siblings. After
 * that the reply action is chosen and moved to the front. Text comes from the messaging path
 * (buildMessagingContent, which groups consecutive messages by sender) or from the
 * template-specific appenders under buildText. No code in this class touches tintColor, iconColor,
 * summaryBuilt or nightMode after their initial values.
 */
package dralalio.launcher.notification

import android.app.Notification
import android.app.RemoteInput
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ImageSpan
import android.text.style.MetricAffectingSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TextAppearanceSpan

import androidx.core.app.Person
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import app.widget.ImageHasher
import common.TextFeatures

import dralalio.launcher.R
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.LauncherUtil

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Each construction loads the small and large icon drawables and the big picture again, so the
 * cost is paid per instance.
 */
class NotificationContent(item: NotificationItem) {

    /**
     * Null when no collected action has a RemoteInput allowing free-form input together with a
     * non-null actionIntent.
     */
    val replyAction: MessagingStyleData?
    val actions: List<NotificationAction>
    /**
     * May be null, for example when the big title equals styleInfo.selfName and there is no sub
     * text.
     */
    val title: CharSequence?
    val text: CharSequence
    /**
     * Null when FeatureFlags.supportsIcons is false or the notification carries no small icon.
     */
    var smallIcon: Drawable?
    val largeIcon: Drawable?
    val bigPicture: Drawable?
    val dimmedColor: ColorStateList
    var tintColor: ColorStateList? = null
    var iconColor = 0
    /**
     * Created on first access and starts out false.
     */
    val summaryBuilt: AtomicBoolean by lazy { AtomicBoolean() }
    /** The night mode the theme was last applied for. */
    var nightMode: Boolean? = null
    /**
     * Built from the notification_chip_background color resource, independent of the item.
     */
    val defaultTintColor: ColorStateList
    /**
     * Read again on every access, so it always matches title.
     */
    val headerText: CharSequence?
        get() = title

    init {
        val extras = item.getExtras()
        val template = item.template
        var title: CharSequence? = extras.getCharSequence(Notification.EXTRA_TITLE_BIG)
        val context = item.getContext()
        val notification = item.notification
        val channelInfo = item.getChannelInfo()
        val siblings = item.siblings
        val styleInfo = item.styleInfo
        val color = item.getContrastColor()

        var replyAction: MessagingStyleData? = null

        val supportsMessagingStyle = FeatureFlags.supportsMessagingStyle

        val rawActions = ArrayList<NotificationAction>()

        // Wearable extender actions are read only when messaging style is unsupported and the
        // extras hold the wearable extension bundle.
        if (!supportsMessagingStyle && notification.extras.containsKey("android.wearable.EXTENSIONS")) {
            val extender = Notification.WearableExtender(notification)
            val wearableActions = extender.actions
            if (!wearableActions.isNullOrEmpty()) {
                // Caps the list, so 5 wearable actions yield at most the first 3.
                val count = Math.min(wearableActions.size, MAX_NOTIFICATION_ACTIONS)
                for (i in 0 until count) {
                    val action = wearableActions[i]
                    val rawAction = NotificationAction.create(action)
                    // Actions that NotificationAction.create cannot convert return null and are
                    // dropped, so the list holds only non-null entries.
                    if (rawAction != null) rawActions.add(rawAction)
                }
            }
        }
        // The notification's own actions are a fallback, read only when no wearable action was
        // collected. They are also capped at MAX_NOTIFICATION_ACTIONS.
        if (rawActions.isEmpty()) {
            val ownActions = notification.actions
            if (ownActions != null && ownActions.isNotEmpty()) {
                val count = Math.min(ownActions.size, MAX_NOTIFICATION_ACTIONS)
                for (i in 0 until count) {
                    val action = ownActions[i]
                    val rawAction = NotificationAction.create(action)
                    if (rawAction != null) rawActions.add(rawAction)
                }
            }
        }

        val smartActions = channelInfo.smartActions
        // Smart actions fill the free slots, up to MAX_SMART_ACTIONS. With 3 actions
        // collected, max is 1 and count is 1; with none, max is 4 and count is 2.
        val max = MAX_TOTAL_ACTIONS - rawActions.size
        val count = Math.min(max, MAX_SMART_ACTIONS)
        // Also gated on FeatureFlags.supportsChannelActions. The context-taking create overload
        // returns a non-null action, so no null check is made here.
        if (count > 0 && !smartActions.isNullOrEmpty() && FeatureFlags.supportsChannelActions) {
            // Guards against short lists. If count is 2 but the ranking offers 1 smart action,
            // only 1 is added.
            val safeCount = Math.min(smartActions.size, count)
            for (i in 0 until safeCount) {
                val normAction = NotificationAction.create(smartActions[i], context)
                rawActions.add(normAction)
            }
        }

        // Siblings are appended without any cap, so the final list can hold more than
        // MAX_TOTAL_ACTIONS entries.
        if (siblings.isNotEmpty()) {
            rawActions.addAll(siblings)
        }

        // The first action accepting free-form input becomes the reply action
        for (action in rawActions) {
            // Entries without an underlying Android action, or without remote inputs, cannot be
            // replied to and are skipped.
            val androidAction = action.action ?: continue
            val inputs = androidAction.remoteInputs ?: continue
            var reply: RemoteInput? = null
            for (input in inputs) {
                if (input.allowFreeFormInput) {
                    reply = input
                    break
                }
            }
            if (reply == null) continue
            // An action with free-form input but no intent is skipped, and the search moves on to
            // the next action.
            val intent = androidAction.actionIntent ?: continue
            // The ranking's smart replies win. The remote input's choices are used only when the
            // ranking has none, and at most 3 are kept.
            var smartReplies = channelInfo.smartReplies
            if (smartReplies.isEmpty()) {
                val choices = reply.choices
                smartReplies = if (choices != null) choices.toList() else emptyList()
            }
            // subList returns a view of the first 3 entries, not a copy.
            if (smartReplies.size > 3) smartReplies = smartReplies.subList(0, 3)
            replyAction = MessagingStyleData(item, action, androidAction, intent, reply, smartReplies)
            // Only the first qualifying action becomes the reply action.
            break
        }

        // Move the reply action to the front
        if (replyAction != null) {
            val replyRawAction = replyAction.notificationAction
            // Compares by identity. If the reply action is already first the list is unchanged;
            // otherwise it moves to index 0 and the other actions keep their relative order.
            if (rawActions.isNotEmpty() && rawActions.first() !== replyRawAction) {
                rawActions.remove(replyRawAction)
                rawActions.add(0, replyRawAction)
            }
        }

        // The same ArrayList instance is exposed through the read-only List type.
        actions = rawActions
        this.replyAction = replyAction

        // The template is compared as a class-name string, not as a type.
        val messageStyle = FeatureFlags.supportsMessagingStyle && MESSAGING_STYLE.equals(template)
        val messagingContent = if (messageStyle) buildMessagingContent(item) else null
        val text: CharSequence
        val messagingTitle = messagingContent?.title
        // Title precedence: a non-empty messaging title wins. Otherwise an empty big title falls
        // back to styleInfo.defaultTitle, and a big title equal to styleInfo.selfName is cleared
        // to null.
        if (!messagingTitle.isNullOrEmpty()) {
            title = messagingTitle
        } else if (title.isNullOrEmpty()) {
            title = styleInfo.defaultTitle
        } else if (styleInfo.selfName == title) {
            title = null
        }
        val subText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT)
        if (!subText.isNullOrEmpty()) {
            // With title "A" and sub text "B", both are formatted through the concatenation_dot
            // string. With an empty title, the sub text alone becomes the title.
            title = if (title.isNullOrEmpty()) subText else context.getString(R.string.concatenation_dot, title, subText)
        }
        this.title = title

        // messagingContent is null when messaging style is off, the template differs, or
        // EXTRA_MESSAGES is absent; each of these falls back to buildText.
        text = if (messagingContent != null) messagingContent.text else buildText(item)
        this.text = text

        val supportsIcons = FeatureFlags.supportsIcons
        smallIcon = if (supportsIcons) notification.smallIcon?.loadDrawable(context) else null
        // A messaging group icon takes precedence over the notification's large icon.
        largeIcon = messagingContent?.image ?: if (supportsIcons) notification.getLargeIcon()?.loadDrawable(context) else null

        bigPicture = if (BIG_PICTURE_STYLE.equals(template)) loadBigPicture(extras, context) else null

        val baseDimmed = ImageHasher.dimColor(color, 0.92f)
        dimmedColor = ColorStateList.valueOf(baseDimmed)
        defaultTintColor = ColorStateList.valueOf(ImageHasher.color(context, R.color.notification_chip_background))
    }

    /**
     * Only active when messaging style is unsupported. The blank line before the summary is a
     * newline plus a half-size newline, and it is added only when earlier text exists.
     */
    private fun appendSummary(extras: Bundle, builder: SpannableStringBuilder) {
        if (!FeatureFlags.supportsMessagingStyle) {
            val summary = extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT)
            if (!summary.isNullOrEmpty()) {
                if (builder.isNotEmpty()) builder.append("\n").append("\n", createSmallSpan(), 0)
                builder.append(summary)
            }
        }
    }

    private fun createSmallSpan(): MetricAffectingSpan {
        return RelativeSizeSpan(ITEM_REL_SIZE)
    }

    /**
     * Removes every TextAppearanceSpan over the whole text, while keeping the bold and
     * relative-size spans added by this class.
     */
    private fun removeAppearanceSpans(builder: SpannableStringBuilder) {
        for (span in builder.getSpans(0, builder.length, TextAppearanceSpan::class.java)) {
            builder.removeSpan(span)
        }
    }

    /**
     * Uses the template-specific appenders and then strips appearance spans, so the non-messaging
     * text never carries TextAppearanceSpans.
     */
    private fun buildText(item: NotificationItem): CharSequence {
        val builder = SpannableStringBuilder()
        appendText(item, builder)
        removeAppearanceSpans(builder)
        return builder
    }

    /**
     * A car unread conversation is tried first and ends the method if it appended anything.
     * Otherwise the branch is chosen by template class name, and only the plain default branch
     * adds no summary.
     */
    private fun appendText(item: NotificationItem, builder: SpannableStringBuilder) {
        val extras = item.getExtras()
        val template = item.template

        if (!FeatureFlags.supportsMessagingStyle && extras.containsKey("android.car.EXTENSIONS") && FeatureFlags.supportsIcons) {
            if (appendCarConversation(item, builder)) return
        }

        if (Notification.BigTextStyle::class.java.name.equals(template)) {
            val bigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT)
            if (!TextUtils.isEmpty(bigText)) builder.append(bigText)
            appendSummary(extras, builder)
        } else if (Notification.InboxStyle::class.java.name.equals(template)) {
            val lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)
            if (lines != null && lines.isNotEmpty()) {
                // Each non-empty line is followed by a newline and a half-size newline unless its
                // index is the last one.
                for ((index, line) in lines.withIndex()) {
                    if (!TextUtils.isEmpty(line)) {
                        builder.append(line)
                        if (index < lines.size - 1) builder.append("\n").append("\n", createSmallSpan(), 0)
                    }
                }
            }
            appendSummary(extras, builder)
        } else if (Notification.BigPictureStyle::class.java.name.equals(template)) {
            val bigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT)
            // Big-picture notifications prefer the big text and fall back to the plain text.
            if (!TextUtils.isEmpty(bigText)) {
                builder.append(bigText)
            } else {
                val text = extras.getCharSequence(Notification.EXTRA_TEXT)
                if (!TextUtils.isEmpty(text)) builder.append(text)
            }
            appendSummary(extras, builder)
        } else {
            val text = extras.getCharSequence(Notification.EXTRA_TEXT)
            if (!TextUtils.isEmpty(text)) builder.append(text)
        }
    }

    /**
     * Returns false when there is no unread conversation or when participants or messages are
     * missing or empty. appendText then falls through to the template branches.
     */
    private fun appendCarConversation(item: NotificationItem, builder: SpannableStringBuilder): Boolean {
        val notification = item.notification
        val extender = Notification.CarExtender(notification)
        val conversation = extender.unreadConversation ?: return false
        val participants = conversation.participants
        val rawMessages = conversation.messages
        if (participants.isNullOrEmpty() || rawMessages.isNullOrEmpty()) return false

        val participantsBuilder = StringBuilder()
        for (i in 0 until participants.size) {
            val participant = participants[i]
            if (participant == null || participant.isEmpty()) continue
            participantsBuilder.append(participant)
            if (i < participants.size - 1) participantsBuilder.append(", ")
        }
        // Participant names are written in bold on one line, followed by a newline.
        if (participantsBuilder.isNotEmpty()) builder.append(participantsBuilder, createBoldSpan(), 0).append('\n')

        for (i in 0 until rawMessages.size) {
            val rawMessage = rawMessages[i]
            if (rawMessage == null || rawMessage.isEmpty()) continue
            builder.append(rawMessage)
            // Messages before the last index are followed by a newline plus a half-size newline,
            // giving a smaller gap between them.
            if (i < rawMessages.size - 1) builder.append('\n')
            if (i < rawMessages.size - 1) builder.append("\n", createSmallSpan(), 0)
        }

        appendSummary(item.getExtras(), builder)
        return true
    }

    /**
     * require throws IllegalArgumentException when message images are unsupported, so both callers
     * check TextFeatures.supportsMessageImages first.
     */
    private fun appendImage(builder: SpannableStringBuilder, message: MessagingStyleMessage, context: Context) {
        require(TextFeatures.supportsMessageImages())

        if (message.isImage) {
            val drawable = message.loadDataImage(context)
            if (drawable != null) {
                // Bounds are fixed at 250 by 250. The ImageSpan covers the appended token text and
                // aligns to the baseline.
                drawable.setBounds(0, 0, MESSAGE_IMAGE_SIZE, MESSAGE_IMAGE_SIZE)
                builder.append(MSG_IMG_TOKEN, ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0)
            }
        }
    }

    private fun createBoldSpan(): MetricAffectingSpan {
        return StyleSpan(Typeface.BOLD)
    }

    /**
     * Messages with null or empty text are skipped. The sender name is written once in bold before
     * the first kept message. The return value tells the caller whether anything was appended, so
     * empty groups get no separator.
     */
    private fun appendGroup(builder: SpannableStringBuilder, sender: Person?, group: MessageGroup, context: Context): Boolean {
        val lastGroupMessageIndex: Int = group.messages.lastIndex
        var appended = false

        for ((index, message) in group.messages.withIndex()) {
            if (message.text.isNullOrEmpty()) continue

            // The sender's name heads the group's first non-empty message
            if (!appended) {
                val senderName = sender?.name
                if (!senderName.isNullOrEmpty()) {
                    builder.append(senderName, createBoldSpan(), 0).append('\n')
                }
                appended = true
            }

            builder.append(message.text)
            if (TextFeatures.supportsMessageImages()) {
                appendImage(builder, message, context)
            }
            // The newline check is against the group's last index, not the last non-empty message.
            if (index != lastGroupMessageIndex) builder.append('\n')
        }

        return appended
    }

    private fun appendSeparator(builder: SpannableStringBuilder) {
        builder.append('\n').append("\n", createSmallSpan(), 0)
    }

    /**
     * Groups consecutive messages whose sender names are equal by TextUtils.equals. For example,
     * senders A, A, B, A give three groups: A with two messages, then B, then A.
     */
    private fun groupMessages(messages: List<MessagingStyleMessage>): List<MessageGroup> {
        // Zero messages give an empty list, and one message gives a single group.
        if (messages.size < 2) {
            if (messages.isNotEmpty()) {
                val last = messages.last()
                return listOf(MessageGroup(last.senderName, last))
            } else {
                return emptyList()
            }
        }

        // 6 is only the initial capacity; the list grows as needed.
        val groups = ArrayList<MessageGroup>(6)
        var lastGroup: MessageGroup? = null
        var lastName: CharSequence? = null

        for (message in messages) {
            val senderName = message.senderName
            if (lastGroup == null || !TextUtils.equals(senderName, lastName)) {
                lastName = senderName
                lastGroup = MessageGroup(lastName, message)
                groups.add(lastGroup)
            } else {
                lastGroup!!.add(message)
            }
        }

        return groups
    }

    /**
     * Returns null when the extras have no EXTRA_MESSAGES array. The builder is a
     * SpannableStringBuilder only when message images are supported, because ImageSpans need
     * spannable text.
     */
    private fun buildMessagingContent(item: NotificationItem): MessagingContent? {
        val extras = item.getExtras()
        val context = item.getContext()
        val conversation = item.isConversation
        val color = item.getContrastColor()
        val messages = extras.getParcelableArray(Notification.EXTRA_MESSAGES)
        if (messages != null) {
            var title: CharSequence? = extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE)
            val builder = if (TextFeatures.supportsMessageImages()) SpannableStringBuilder() else StringBuilder()
            // Sender used for groups that carry none of their own
            val lazyDefaultSender = LauncherUtil.createLazy {
                // With conversation icons supported, the default sender is the messaging Person
                // from the extras. Otherwise it is a Person built from the self display name.
                // Either one may be null.
                if (FeatureFlags.supportsConversationIcons) {
                    val sender = extras.getParcelable<android.app.Person>(Notification.EXTRA_MESSAGING_PERSON)
                    sender?.let { Person.fromAndroidPerson(it) }
                } else {
                    val senderName = extras.getCharSequence(Notification.EXTRA_SELF_DISPLAY_NAME)
                    senderName?.let {
                        Person.Builder().setName(it).build()
                    }
                }
            }
            val msgList = groupMessages(MessagingStyleMessage.createAll(messages))
            var icon: Drawable? = null

            // Several groups, or a conversation, use the separated group layout. A single
            // non-conversation group uses the plain layout below.
            if (msgList.size != 1 || conversation) {
                val msgBuilder = SpannableStringBuilder()
                val lastGroupIndex: Int = msgList.lastIndex
                // Keeps only the last 10 groups. With 14 groups, firstIndex is 4 and groups 4
                // through 13 are rendered.
                val firstIndex = maxOf(msgList.size - MAX_MESSAGING_STYLE_MESSAGES, 0)

                for (index in firstIndex until msgList.size) {
                    val group = msgList[index]
                    val result = appendGroup(msgBuilder, group.sender ?: lazyDefaultSender.value, group, context)
                    // A separator follows each group that appended text, except the last group.
                    if (result && index != lastGroupIndex) appendSeparator(msgBuilder)
                }

                if (conversation) {
                    builder.append(msgBuilder)
                } else {
                    if (FeatureFlags.supportsConversationIcons) {
                        // The icon comes from the first group that has its own sender.
                        val group = msgList.firstOrNull { it.sender != null }
                        if (group != null) icon = group.loadIcon(context, color)
                    }
                    builder.append(msgBuilder)
                }
            } else {
                val msgGroup = msgList.first()
                icon = if (FeatureFlags.supportsConversationIcons) msgGroup.loadIcon(context, color) else null
                if (title.isNullOrEmpty()) {
                    // When the conversation title is empty, the sender's name becomes the title.
                    val sender = msgGroup.sender ?: lazyDefaultSender.value
                    title = sender?.name
                }
                val lastMessageIndex: Int = msgGroup.messages.lastIndex
                for ((index, message) in msgGroup.messages.withIndex()) {
                    // Unlike appendGroup, this path appends every message, including empty ones,
                    // and adds no sender header.
                    builder.append(message.text)
                    if (TextFeatures.supportsMessageImages()) {
                        // The cast holds because the builder is a SpannableStringBuilder whenever
                        // message images are supported.
                        appendImage(builder as SpannableStringBuilder, message, context)
                    }
                    if (index != lastMessageIndex) builder.append('\n')
                }
            }

            return MessagingContent(title, builder, icon)
        }
        return null
    }

    private class MessagingContent(val title: CharSequence?, val text: CharSequence, val image: Drawable?)

    companion object {
        /**
         * Pixel edge length used for message image bounds.
         */
        private const val MESSAGE_IMAGE_SIZE = 250
        private const val MSG_IMG_TOKEN = "image"
        /**
         * Matches the runtime class name of the nested MessagingStyle class, with the dollar sign
         * as separator.
         */
        private const val MESSAGING_STYLE = "android.app.Notification\$MessagingStyle"
        private const val BIG_PICTURE_STYLE = "android.app.Notification\$BigPictureStyle"
        private const val MAX_TOTAL_ACTIONS = 4
        private const val MAX_NOTIFICATION_ACTIONS = 3
        private const val MAX_SMART_ACTIONS = 2
        private const val MAX_MESSAGING_STYLE_MESSAGES = 10
        /**
         * Scale factor for the half-height newline that separates lines and messages.
         */
        private const val ITEM_REL_SIZE = 0.5f

        @Suppress("DEPRECATION")
        private fun loadBigPicture(extras: Bundle, context: Context): Drawable? {
            if (extras.containsKey(Notification.EXTRA_PICTURE)) {
                val picture = extras.getParcelable<Bitmap>(Notification.EXTRA_PICTURE)
                if (picture != null) {
                    val res = context.resources
                    val rounded = RoundedBitmapDrawableFactory.create(res, picture)
                    rounded.cornerRadius = res.getDimension(R.dimen.corner_radius_large)
                    return rounded
                }
            }
            return null
        }
    }

}
