/*
 * A text input field that never keeps a range selection: any try to select several characters is
 * collapsed back to the last single cursor position. All its constructors read the showIcon
 * attribute, which can strip the compound drawables.
 */
package com.evlabex.ecom.card.ui.widgets

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText
import com.evlabex.ecom.R

open class DisabledSelectionEditText : TextInputEditText {

    protected var mPreviousCursorPosition: Int = 0
    var mShowDrawable: Boolean = false

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context,
                attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        // A non-empty range resets the cursor. That setSelection call re-enters this method with
        // equal ends, which then records the position and reaches super.
        if (text != null && selStart != selEnd) {
            setSelection(this.mPreviousCursorPosition, this.mPreviousCursorPosition)
            return
        }
        this.mPreviousCursorPosition = selStart
        super.onSelectionChanged(selStart, selEnd)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.WDEditText)
        // Defaults to true, so the drawables are kept unless the layout sets showIcon to false.
        mShowDrawable = a.getBoolean(R.styleable.WDEditText_showIcon, true)
        if (!mShowDrawable) {
            setCompoundDrawables(null, null, null, null)
        }
        a.recycle()
    }
}
