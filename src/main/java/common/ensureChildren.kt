package common

import android.view.View
import android.view.ViewGroup

/** Adds views from the factory or removes trailing ones until the group has exactly count children. */
fun ensureChildren(group: ViewGroup, count: Int, factory: () -> View) {
    while (group.childCount < count) group.addView(factory())
    if (group.childCount > count) group.removeViews(count, group.childCount - count)
}
