package common

import android.content.Context
import app.widget.ErrorLog

/** Reports failures, telling the user where a context is given. */
object ErrorHandler {
    fun handle(throwable: Throwable) = ErrorLog.log(throwable)

    fun showActivityNotFound(context: Context) = ErrorLog.reportNoActivity(context)

    fun showError(context: Context, throwable: Throwable) = ErrorLog.report(context, throwable)
}
