/*
 * Receives swipes and clicks from HorizontalSwipeDetector, and its onTouch returns
 * handleClickEvent's result.
 */
package com.evlabex.ecom.card.ui.widgets

interface HorizontalSwipeListener {
    fun onHorizontalSwipe()
    fun handleClickEvent(x: Int, y: Int): Boolean
}
