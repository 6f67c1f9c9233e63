/*
 * A text view that shrinks its own font until the text fits without an ellipsis on its last line,
 * and returns to the starting size whenever new text is set. mOriginalSize holds that starting
 * size in pixels. setTextSize records it, onMeasure shrinks the font one pixel at a time while
 * keeping it, and setText restores it. Each size change is reported to an optional listener.
 */
package com.evlabex.ecom.card.ui.widgets

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView

class FixedLineTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                  defStyle: Int = 0) : CardFontTextView(context, attrs, defStyle) {

    private var mTextSizeChangedListener: TextSizeChangedListener? = null
    protected var mOriginalSize: Float? = null

    init {
        ellipsize = TextUtils.TruncateAt.END
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val layout = layout ?: return

        val lines = layout.lineCount

        if (lines > 0) {
            if (layout.getEllipsisCount(lines - 1) > 0) {
                val textSize = textSize
                // textSize is already expressed in pixels
                if (mOriginalSize == null) {
                    mOriginalSize = textSize
                }
                val origin = mOriginalSize!!
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1)
                val textSizeChangedListener = mTextSizeChangedListener
                textSizeChangedListener?.onTextSizeChanged(textSize - 1)
                // setTextSize just overwrote mOriginalSize with the reduced size, so the saved
                // value is put back. For example, 40px text that is ellipsized becomes 39px while
                // the original stays 40.
                mOriginalSize = origin

                // Re-measures, which re-enters this method and shrinks the font again until the
                // last line has no ellipsis.
                measure(widthMeasureSpec, heightMeasureSpec)
            }
        }
    }

    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        val c = context
        val r = c?.resources ?: Resources.getSystem()
        mOriginalSize = TypedValue.applyDimension(unit, size, r.displayMetrics)
    }

    override fun setText(text: CharSequence, type: TextView.BufferType) {
        val originalSize = mOriginalSize
        if (originalSize != null) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, originalSize)
            mTextSizeChangedListener?.onTextSizeChanged(mOriginalSize!!)
        }
        super.setText(text, type)
        requestLayout()
    }

    fun setTextSizeChangedListener(textSizeChangedListener: TextSizeChangedListener) {
        mTextSizeChangedListener = textSizeChangedListener
    }

    fun setOriginalTextSize(textSize: Float) {
        mOriginalSize = textSize
    }
}
