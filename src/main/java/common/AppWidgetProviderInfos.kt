package common

import android.appwidget.AppWidgetProviderInfo
import android.os.Build

/** True when the provider asked not to be offered in widget pickers. */
fun AppWidgetProviderInfo.isHidden(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                (widgetFeatures and AppWidgetProviderInfo.WIDGET_FEATURE_HIDE_FROM_PICKER) != 0
