/*
 * FixedLineTextView notifies it of each new text size, in pixels.
 */
package com.evlabex.ecom.card.ui.widgets

interface TextSizeChangedListener {
    fun onTextSizeChanged(textSizeInPx: Float)
}
