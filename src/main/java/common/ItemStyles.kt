package common

import app.widget.KeySource

/**
 * How a list item is drawn. The default style gives each item its own identity key.
 */
sealed class ItemStyles {
    object Default : ItemStyles() {
        /** A new item key for an item drawn in the default style. */
        fun createDefault(): Long = KeySource.generator.nextKey()
    }
}
