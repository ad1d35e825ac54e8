/*
 * Builds the locked Pro purchase screen: a view that starts transparent and holds a list of an
 * optional promotion, Pro benefits, upcoming features and two link buttons, set under a toolbar
 * and a motion layout. After the first layout, the list's bottom padding is saved as bottomInset,
 * which applyBottomPadding then adds to whatever padding the base class asks for. The tilt
 * controller runs only between onResume and onPause. The enter animation is awaited after the base
 * class's startAnimation, and the exit fade is awaited before the base class's teardown.
 */
package dralalio.launcher.purchase.ui

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.WindowInsets
import androidx.core.view.doOnLayout
import androidx.recyclerview.widget.RecyclerView
import app.widget.awaitEnd
import app.widget.setTopInsetListener
import dralalio.launcher.R
import dralalio.launcher.core.LauncherContext
import dralalio.launcher.purchase.PurchaseActivity
import dralalio.launcher.purchase.PurchaseAdapter
import dralalio.launcher.purchase.PurchaseAdapter.BenefitItem
import dralalio.launcher.purchase.PurchaseAdapter.ButtonItem
import dralalio.launcher.purchase.PurchaseAdapter.HeaderItem
import dralalio.launcher.purchase.PurchaseAdapter.Item
import dralalio.launcher.purchase.PurchaseAdapter.ItemBadge
import dralalio.launcher.purchase.PurchaseAdapter.ProductItem
import dralalio.launcher.ui.MotionLayoutRubberBandChild
import dralalio.launcher.ui.RubberBandLayout
import dralalio.launcher.util.AnimationRunner
import dralalio.launcher.util.LinkHelper

class ProLockedBackground(activity: PurchaseActivity) : PurchaseBackground(activity,
        R.layout.purchase_activity_locked) {

    /**
     * Init blocks and property initializers run in source order, so prepareLayout runs before any
     * of the view lookups below.
     */
    init {
        activity.prepareLayout()
    }

    private val purchaseState: LauncherContext = activity.viewModel.launcherContext
    val appContext: Context = purchaseState.context
    private val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
    /**
     * Stays 0 until the first layout stores the list's original bottom padding here.
     */
    private var bottomInset: Int = 0
    /** Tilts the pro card by the rotation sensor while the screen is resumed, and by drags on it. */
    private val tiltController = SensorTiltController(appContext, view.findViewById(R.id.pro_card),
        view.findViewById(R.id.pro_card_frame))

    init {
        // The view starts fully transparent; the awaited animation in startAnimation and the
        // fadeOut in destroyAndWaitForAnimation act on this same view.
        view.alpha = 0f

        val adapter = PurchaseAdapter(activity.viewModel.launcherContext, activity.viewModel)

        // Ids count up from 0 in insertion order, so the optional banner shifts every later id.
        // With a banner it is id 0 and the first benefit is id 1, giving 12 items; without one the
        // first benefit is id 0, giving 11.
        val items: List<Item?> = buildList {
            var id = 0
            host.promotionBanner?.let {
                ProductItem(id++, it.getMessage(), it.getDrawable(), it.getIcon().resId).apply {
                    add(this)
                }
            }
            BenefitItem(id++, appContext.getString(R.string.purchase_pro_benefit_calendar_and_weather),
                ItemBadge.BENEFIT).apply {
                add(this)
            }
            BenefitItem(id++, appContext.getString(R.string.purchase_pro_benefit_advanced_customization),
                ItemBadge.BENEFIT).apply {
                add(this)
            }
            BenefitItem(id++, appContext.getString(R.string.purchase_pro_benefit_new_pro_features),
                ItemBadge.BENEFIT).apply {
                add(this)
            }
            BenefitItem(id++, appContext.getString(R.string.purchase_pro_benefit_support_development),
                ItemBadge.BENEFIT).apply {
                add(this)
            }
            HeaderItem(id++, appContext.getString(R.string.purchase_pro_upcoming_title)).apply {
                add(this)
            }
            BenefitItem(id++, appContext.getString(R.string.purchase_pro_upcoming_less_distractions),
                ItemBadge.WIP).apply {
                add(this)
            }
            BenefitItem(id++, appContext.getString(R.string.purchase_pro_upcoming_widgets),
                ItemBadge.WIP).apply {
                add(this)
            }
            BenefitItem(id++, appContext.getString(R.string.purchase_pro_upcoming_categories),
                ItemBadge.WIP).apply {
                add(this)
            }

            HeaderItem(id++, appContext.getString(R.string.button_learn_more)).apply {
                add(this)
            }
            // The click lambda opens the page in a custom tab using the application context.
            ButtonItem(id++, appContext.getString(R.string.purchase_pro_button_all_features)) {
                LinkHelper.openCustomTab(appContext,
                    "https://help.app.example/article/40-pro-features")
            }.apply {
                add(this)
            }
            ButtonItem(id++, appContext.getString(R.string.purchase_pro_button_announcement)) {
                LinkHelper.openCustomTab(appContext,
                    "https://medium.com/example-blog/announcing-pro")
            }.apply {
                add(this)
            }
        }
        adapter.setItems(items)

        recyclerView.setAdapter(adapter)

        // Runs once, after sizes are known, because the toolbar height is needed here.
        recyclerView.doOnLayout {
            // Saves the layout's own bottom padding so that applyBottomPadding adds to it instead
            // of replacing it.
            setBottomInset(recyclerView.getPaddingBottom())

            val appBarHeight = view.findViewById<View>(R.id.toolbar_background).height

            // Show half of the toolbar
            recyclerView.setClipBounds(Rect(0, (appBarHeight / 2f).toInt(), recyclerView.width,
                Int.MAX_VALUE))
            // The top padding grows by the full toolbar height so the first row starts below the
            // toolbar. For example, a toolbar 112 pixels high gives a clip top of 56 and adds 112
            // to the padding. Scrolling to position 0 then puts the list back at its start after
            // the padding change.
            recyclerView.setPadding(recyclerView.paddingLeft,
                recyclerView.paddingTop + appBarHeight,
                recyclerView.paddingRight,
                recyclerView.paddingBottom)
            recyclerView.scrollToPosition(0)
        }

        val motionLayout =
            view.findViewById<MotionLayoutRubberBandChild>(R.id.motion_layout);

        setTopInsetListener(motionLayout, TopInsetListener)

        val rubberBandLayout = view.findViewById<View>(R.id.rubber_band_layout) as RubberBandLayout

        motionLayout.rubberBandLayout = rubberBandLayout
    }

    override fun onResume() = tiltController.start()

    override fun onPause() = tiltController.stop()

    protected override suspend fun startAnimation() {
        super.startAnimation()
        AnimationRunner.Interpolators.animate(view).awaitEnd()
    }

    override fun applyBottomPadding(bottomPadding: Int) {
        // Keeps the left, top and right padding and sets the bottom to the requested amount plus
        // bottomInset. For example, a request of 48 with a bottomInset of 24 gives 72.
        recyclerView.setPadding(recyclerView.paddingLeft,
            recyclerView.paddingTop,
            recyclerView.paddingRight,
            bottomPadding + bottomInset)
    }

    override suspend fun destroyAndWaitForAnimation() {
        // The fade must finish before the base class tears the screen down.
        AnimationRunner.Interpolators.fadeOut(view).awaitEnd()

        super.destroyAndWaitForAnimation()
    }

    fun setBottomInset(bottomInset: Int) {
        this.bottomInset = bottomInset
    }

    /**
     * A stateless shared object that ignores the initial padding and margin. It replaces the top
     * padding with the system window's top inset and leaves the other sides as they are.
     */
    private object TopInsetListener : (View, WindowInsets, Rect, Rect) -> Unit {
        override fun invoke(view: View,
            windowInsets: WindowInsets, initialPadding: Rect, initialMargin: Rect) {

            view.setPadding(
                view.paddingLeft,
                windowInsets.systemWindowInsetTop,
                view.paddingRight,
                view.paddingBottom)
        }
    }
}
