package common

import android.content.Context
import android.content.SharedPreferences

/** Holds what the widget code needs to refresh the placed widgets: context and preferences. */
class WidgetUpdater(val context: Context, val preferences: SharedPreferences)
