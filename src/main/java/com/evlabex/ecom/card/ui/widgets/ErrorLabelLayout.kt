/*
 * A vertical container that wraps a single input view and adds an error label below it. When the
 * first child is added, the hierarchy listener takes that child's mutated background and adds the
 * label as the second child. setError then shows the text and tints that background with the error
 * color, while clearError hides the label and removes the tint. Both therefore need a first child
 * with a background to have been added beforehand.
 */
package com.evlabex.ecom.card.ui.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

class ErrorLabelLayout : LinearLayout, ViewGroup.OnHierarchyChangeListener {

    private lateinit var mErrorLabel: TextView
    private var mDrawable: Drawable? = null
    private var mErrorColor: Int = 0

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        setOnHierarchyChangeListener(this)
        orientation = VERTICAL
        mErrorColor = Color.RED
        initErrorLabel()
    }

    private fun initErrorLabel() {
        mErrorLabel = TextView(context)
        mErrorLabel.isFocusable = true
        mErrorLabel.isFocusableInTouchMode = true
        // The label takes the layout's id, as read during construction, as both its id and its
        // tag.
        mErrorLabel.id = id
        mErrorLabel.tag = id
        mErrorLabel.textSize = ERROR_LABEL_TEXT_SIZE.toFloat()
        mErrorLabel.setTextColor(mErrorColor)
        mErrorLabel.setPadding(dipsToPix(ERROR_LABEL_PADDING.toFloat()), 0, dipsToPix(ERROR_LABEL_PADDING.toFloat()),
                0)
    }

    fun setErrorColor(color : Int) {
        this.mErrorColor = color
        mErrorLabel.setTextColor(mErrorColor)
    }

    fun clearError() {
        // INVISIBLE rather than GONE, so the label keeps its space in the layout.
        mErrorLabel.visibility = View.INVISIBLE
        mErrorLabel.text = " "
        mDrawable!!.clearColorFilter()
    }

    fun setError(text : String) {
        mErrorLabel.visibility = View.VISIBLE
        mErrorLabel.text = text
        mDrawable!!.setColorFilter(mErrorColor, PorterDuff.Mode.SRC_ATOP)
    }

    override fun onChildViewAdded(parent: View, child: View) {
        // Runs only for the first child. Adding the label makes childCount 2, so this branch is
        // not re-entered.
        if ( childCount == 1 ) {
            val editText = getChildAt(0)
            // mutate() keeps the tint from reaching other views that share the same background
            // drawable state.
            mDrawable = editText.background?.mutate()
            addView(mErrorLabel)
        }
    }

    override fun onChildViewRemoved(parent: View, child: View) {

    }

    private fun dipsToPix(dps: Float): Int {
        val pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, resources.displayMetrics)
        return pixels.toInt()
    }

    fun applyCustomFont(font: Typeface) {
        mErrorLabel.typeface = font
    }

    companion object {

        private const val ERROR_LABEL_PADDING = 0
        private var ERROR_LABEL_TEXT_SIZE = 12
    }
}
