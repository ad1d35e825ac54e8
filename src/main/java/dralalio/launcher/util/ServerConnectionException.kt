/*
 * Base exception for server connection failures, flagging not-found; the default message reuses
 * the cause's message or says there is none.
 */
package dralalio.launcher.util

open class ServerConnectionException(val isNotFound: Boolean,
                                     cause: Throwable? = null,
                                     message: String = "Server connection exception: " + (cause?.message
                                             ?: "no cause message")) :
        Exception(message, cause)
