/*
 * Text view that renders in the font resource R.font.ocra, loaded once and reused.
 */
package com.evlabex.ecom.card.ui.widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.evlabex.ecom.card.R

open class CardFontTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatTextView(context, attrs, defStyle) {

    companion object {
        /**
         * Shared by all instances, so the font resource is loaded only on first construction and
         * later views reuse the cached Typeface.
         */
        private var mTypeface: Typeface? = null
    }

    init {
        if (mTypeface == null) {
            mTypeface = ResourcesCompat.getFont(context, R.font.ocra)
        }

        typeface = mTypeface
    }
}
