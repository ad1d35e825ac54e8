/*
 * Server connection failure for an unhandled HTTP status; only 404 marks it not-found.
 */
package dralalio.launcher.util

class HttpException(code: Int) : ServerConnectionException(code == 404, null,
        message = "Unhandled HTTP response code: $code")
