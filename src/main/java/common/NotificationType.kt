package common

/** Kinds of in-home notifications posted on the [EventBus]: the launcher's message types. */
typealias NotificationType = message.MessageType
