/*
 * Collapsible header that animates between a tall and a short height, with the title's text size
 * and top padding and the subtitle's alpha changing alongside. init reads the headerSize XML
 * attribute. initView then either sets the size once or, in AUTO mode, registers a global layout
 * listener on the main view. In AUTO mode each layout pass runs checkVisibility, which compares
 * the watched view's height with thresholds and calls changeSize. canChangeLayout is cleared while
 * a resize animates and set again once it ends, when the listener is registered again, so two
 * resizes never run at once.
 */
package com.evlabex.ecom.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.evlabex.ecom.R

class HeaderView : LinearLayout {

    /**
     * Sizes are in dp, text sizes in sp and the duration in milliseconds; the three pixel fields
     * below are derived from the dp values in init.
     */
    private val FONT_SIZE_TITLE_BIG = 32f
    private val FONT_SIZE_TITLE_SMALL = 20f
    private val HEADER_SIZE_BIG = 127f
    private val HEADER_SIZE_SMALL = 56f
    private val ANIMATION_DURATION = 150L
    private val HEADER_TITLE_PADDING_TOP = 30f
    private var HEADER_SIZE_BIG_PIXELS: Int = 0
    private var HEADER_SIZE_SMALL_PIXELS: Int = 0
    private var HEADER_TITLE_PADDING_TOP_PIXELS: Int = 0

    enum class HEADER_SIZE {
        EXPANDED, COLLAPSED, AUTO
    }

    private lateinit var parentLayout: RelativeLayout
    private var title: TextView? = null
    private var subtitle: TextView? = null

    private lateinit var closeButton: View
    private lateinit var closeButtonImage: ImageView

    /**
     * Set from the headerSize attribute in init: 1 gives EXPANDED, 2 gives COLLAPSED, and 0 or any
     * other value gives AUTO. Only AUTO keeps listening for layout changes.
     */
    internal var headerSize: HEADER_SIZE = HEADER_SIZE.AUTO

    private var mainView: View? = null
    private var checkVisibilityView: View? = null
    /**
     * Computed before init reads the attribute, while headerSize is still AUTO, so it always
     * starts true; isViewVisible updates it afterwards.
     */
    private var isExpanded: Boolean = headerSize != HEADER_SIZE.COLLAPSED
    /**
     * Gate for automatic resizing: false while a size animation runs and after disable, so layout
     * passes then change nothing.
     */
    internal var canChangeLayout: Boolean = true
    /**
     * True once a listener registration has been posted, so addLayoutListener does not add the
     * same listener twice; the listener clears it when it removes itself.
     */
    private var isAdded: Boolean = false

    private var screenHeight: Int = 0

    private var listener: ViewTreeObserver.OnGlobalLayoutListener? = null


    interface OnClosePressedListener {
        fun onClosePressed()
    }

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.wd_ecom_header_view, this, true)

        val a = context.obtainStyledAttributes(attrs, R.styleable.HeaderView)
        when (a.getInt(R.styleable.HeaderView_headerSize, 0)) {
            0 -> headerSize = HEADER_SIZE.AUTO
            1 -> headerSize = HEADER_SIZE.EXPANDED
            2 -> headerSize = HEADER_SIZE.COLLAPSED
            else -> headerSize = HEADER_SIZE.AUTO
        }
        a.recycle()
        screenHeight = Resources.getSystem().displayMetrics.heightPixels

        parentLayout = findViewById(R.id.wd_ecom_header_parent)
        title = findViewById(R.id.wd_ecom_header_title)
        subtitle = findViewById(R.id.wd_ecom_header_subtitle)
        closeButton = findViewById(R.id.wd_ecom_header_x)
        closeButtonImage = findViewById(R.id.wd_ecom_header_x_image)

        // Truncated to whole pixels; for example, at 480 dpi 127 dp becomes 381 px and 56 dp
        // becomes 168 px.
        HEADER_SIZE_BIG_PIXELS = convertDpToPixel(HEADER_SIZE_BIG, context).toInt()
        HEADER_SIZE_SMALL_PIXELS = convertDpToPixel(HEADER_SIZE_SMALL, context).toInt()
        HEADER_TITLE_PADDING_TOP_PIXELS = convertDpToPixel(HEADER_TITLE_PADDING_TOP, context).toInt()
    }

    fun initView(parent: View?, checkVisibilityView: View?, closeListener: OnClosePressedListener) {
        this.mainView = parent
        this.checkVisibilityView = checkVisibilityView
        closeButton.setOnClickListener { closeListener.onClosePressed() }
        closeButtonImage.drawable.setColorFilter(resources.getColor(R.color.wd_ecom_color_toolbar_text), PorterDuff.Mode.SRC_ATOP)
        when (headerSize) {
            HEADER_SIZE.AUTO -> {
                // Runs on every global layout of mainView. It removes itself and clears isAdded
                // before resizing, so that changeSize or the end of the animation can register it
                // again, keeping at most one registration.
                listener = ViewTreeObserver.OnGlobalLayoutListener {
                    if (canChangeLayout) {
                        mainView!!.viewTreeObserver.removeOnGlobalLayoutListener(listener)
                        isAdded = false
                        checkVisibility()
                    }
                }
                // addLayoutListener dereferences mainView, so in AUTO mode initView needs a
                // non-null parent.
                addLayoutListener()
            }
            // Fixed modes resize once and never register the listener.
            HEADER_SIZE.EXPANDED -> changeSize(true)
            HEADER_SIZE.COLLAPSED -> changeSize(false)
        }
    }

    fun disable() {
        title!!.text = ""
        subtitle!!.text = ""
        // With COLLAPSED, neither changeSize nor the animation end re-registers the layout
        // listener, and a listener still registered no longer changes the layout.
        headerSize = HEADER_SIZE.COLLAPSED
        canChangeLayout = false
        changeSize(false)
    }

    fun setTitle(text: String) {
        title!!.text = text
    }

    fun applyFont(font: Typeface) {
        title!!.typeface = font
        subtitle!!.typeface = font
    }

    /**
     * Does nothing while canChangeLayout is false, that is during an animation or after disable.
     */
    internal fun checkVisibility() {
        if (canChangeLayout) {
            if (isViewVisible()) {
                changeSize(true)
            } else {
                changeSize(false)
            }
        }
    }

    // Decides from the height of the watched view whether the header should be expanded
    private fun isViewVisible(): Boolean {
        // Hysteresis: once expanded, the header stays expanded while the watched view has any
        // height. Once collapsed, it expands only when the view is taller than the difference
        // between the two header heights, for example 381 − 168 = 213 px at 480 dpi.
        if (isExpanded) {
            if (checkVisibilityView!!.height != 0) {
                return true
            } else {
                isExpanded = false
            }
        } else {
            if (HEADER_SIZE_BIG_PIXELS - HEADER_SIZE_SMALL_PIXELS < checkVisibilityView!!.height) {
                isExpanded = true
                return true
            }
        }
        return false
    }


    private fun changeSize(expand: Boolean) {
        // Starts from the current laid-out height. If that already equals the target, nothing
        // animates and only the listener is registered again in AUTO mode.
        val height = parentLayout.height
        var newHeight = if (expand) HEADER_SIZE_BIG_PIXELS else HEADER_SIZE_SMALL_PIXELS
        if (height != newHeight) {

            changeFontSize(expand)
            changePaddingSize(expand)
            changeVisibility(expand)
            // Blocks checkVisibility and the listener until the animation ends; in non-AUTO modes
            // it stays false afterwards, because only the AUTO branch below sets it back.
            canChangeLayout = false
            val animator = ValueAnimator.ofInt(height, newHeight)
            animator.addUpdateListener { valueAnimator ->
                val layoutParams = parentLayout.layoutParams
                layoutParams.height = (valueAnimator.animatedValue as Int)
                parentLayout.requestLayout()
            }
            animator.duration = ANIMATION_DURATION
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    if (headerSize == HEADER_SIZE.AUTO) {
                        // Posted so the re-enable runs after the final frame's layout request. The
                        // listener is added again and checkVisibility re-run, so a change in the
                        // watched view during the animation is still caught.
                        this@HeaderView.post {
                            animator.removeListener(this)
                            canChangeLayout = true
                            addLayoutListener()
                            checkVisibility()
                        }
                    }
                }
            })
            animator.start()
        } else {
            if (headerSize == HEADER_SIZE.AUTO) {
                addLayoutListener()
            }
        }
    }

    private fun changeFontSize(expand: Boolean) {
        // The text size animates between the two fixed values (20 to 32 or back) rather than from
        // the current size; setTextSize(float) treats the value as sp.
        val valFrom = if (expand) FONT_SIZE_TITLE_SMALL else FONT_SIZE_TITLE_BIG
        val valTo = if (expand) FONT_SIZE_TITLE_BIG else FONT_SIZE_TITLE_SMALL

        val animator = ValueAnimator.ofFloat(valFrom, valTo)
        animator.duration = ANIMATION_DURATION
        animator.addUpdateListener { valueAnimator -> title?.setTextSize(valueAnimator.animatedValue as Float) }
        animator.start()
    }

    private fun changePaddingSize(expand: Boolean) {
        val valFrom = if (expand) 0 else HEADER_TITLE_PADDING_TOP_PIXELS
        val valTo = if (expand) HEADER_TITLE_PADDING_TOP_PIXELS else 0
        val animator = ValueAnimator.ofInt(valFrom, valTo)
        animator.duration = ANIMATION_DURATION
        animator.addUpdateListener { valueAnimator -> title?.setPadding(0, valueAnimator.animatedValue as Int, 0, 0) }
        animator.start()
    }

    private fun changeVisibility(expand: Boolean) {
        // The subtitle's alpha moves between 0 and 0.5, so even when expanded the subtitle is
        // drawn half transparent.
        val valFrom = if (expand) 0f else 0.5f
        val valTo = if (expand) 0.5f else 0f
        val animator = ValueAnimator.ofFloat(valFrom, valTo)
        animator.duration = ANIMATION_DURATION
        animator.addUpdateListener { valueAnimator -> subtitle?.setAlpha(valueAnimator.animatedValue as Float) }
        animator.start()
    }

    internal fun addLayoutListener() {
        // Registration is posted to mainView's message queue, but isAdded is set at once, so
        // repeated calls before the post runs do not register twice.
        if (!isAdded) {
            mainView!!.post{
                mainView!!.viewTreeObserver!!.addOnGlobalLayoutListener(listener)
            }
            isAdded = true
        }
    }

    private fun convertDpToPixel(dp: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        // densityDpi divided by 160 is the scale factor; for example, 30 dp at 320 dpi gives 60
        // px.
        val px = dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        return px
    }

    private fun convertPixelsToDp(px: Float, context: Context): Float {
        val resources = context.resources
        val metrics = resources.displayMetrics
        val dp = px / (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        return dp
    }
}
