package app.widget

import androidx.annotation.DrawableRes

/** The icon of a promotion, as a drawable resource. */
class PromotionIcon(@DrawableRes val resId: Int)
