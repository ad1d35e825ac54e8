package dralalio.launcher.purchase

import android.content.Context
import android.graphics.drawable.Drawable

import app.widget.PromotionDrawables
import app.widget.PromotionIcon

import dralalio.launcher.R

/**
 * A banner that shows a promotion.
 *
 * Note: at least one part of [title] must be set.
 */
class PromotionBanner(
  private val context: Context,
  private val icon: PromotionIcon,
  private val title: PromotionSkus<String>,
  messageRes: Int = 0,
  private val message: CharSequence = context.getString(messageRes),
  private val iconRes: Int = R.drawable.promotion_black_friday,
  private val dismissible: Boolean
) {
  init {
    // Throws IllegalArgumentException when all three parts of title are null, so every banner has
    // at least one title part.
    require(title.first != null || title.second != null || title.third != null)
  }

  /**
   * Nothing is cached in this class; every call resolves iconRes again.
   */
  fun getDrawable(): Drawable = PromotionDrawables.getDrawable(context, iconRes)
  fun getIcon(): PromotionIcon = icon
  fun getTitle(): PromotionSkus<String> = title
  fun getMessage(): CharSequence = message
  fun isDismissible(): Boolean = dismissible

  // The names the purchase screens read these by. The title holds the promotion's monthly, yearly
  // and lifetime skus.
  val skus: PromotionSkus<String> get() = title
}

