package app.widget

import app.Analytics

/** Records a usage event (Analytics.logEvent under the import the notification dialogs use). */
fun Analytics.logEvent(name: String) = this.log(name)
