package app.widget

import androidx.annotation.DrawableRes

/** The icon of a promotion, as a drawable resource. */
class qg7FzpUjI8n(@DrawableRes val resId: Int)
