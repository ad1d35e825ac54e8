/*
 * Reads a view group's child at an index under the name getChild.
 */
package common

import android.view.View
import android.view.ViewGroup

fun ViewGroup.getChild(index: Int): View = getChildAt(index)
