package app.widget

import android.content.Context
import androidx.annotation.StringRes

/** Joins two string resources with a two-argument separator format such as "%1$s · %2$s". */
fun Context.appendText(@StringRes separator: Int, @StringRes first: Int, @StringRes second: Int): CharSequence =
    getString(separator, getText(first), getText(second))

/** Joins two texts with a two-argument separator format such as "%1$s · %2$s". */
fun Context.appendText(@StringRes separator: Int, firstText: CharSequence, secondText: CharSequence): CharSequence =
    getString(separator, firstText, secondText)
