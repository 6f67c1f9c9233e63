/*
 * A touch listener that sorts a press by how far it moves horizontally between down and up. Past a
 * threshold it reports a swipe, and within a small radius it passes the position on as a click.
 * Otherwise it does nothing.
 */
package com.evlabex.ecom.card.ui.widgets

import android.view.MotionEvent
import android.view.View
import androidx.core.view.MotionEventCompat

class HorizontalSwipeDetector(private val horizontalSwipeListener: HorizontalSwipeListener, scale: Float) : View.OnTouchListener {
    private var touchStartX: Float = 0f
    private val threshold: Float
    private val clickRadius: Float

    init {
        // Both distances scale with the given factor and are rounded by the +0.5. With scale 2,
        // threshold is 100.5 and clickRadius is 20.5.
        threshold = 50 * scale + 0.5f
        clickRadius = 10 * scale + 0.5f
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (MotionEventCompat.getActionMasked(event)) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = event.x
                // Consuming the down event keeps the up event coming to this listener.
                return true
            }
            MotionEvent.ACTION_UP -> {
                val xOffsetFromTouchStart = event.x - touchStartX
                return when {
                    xOffsetFromTouchStart < -threshold || xOffsetFromTouchStart > threshold -> {
                        horizontalSwipeListener.onHorizontalSwipe()
                        false
                    }
                    xOffsetFromTouchStart < clickRadius && xOffsetFromTouchStart > -clickRadius ->
                        horizontalSwipeListener.handleClickEvent(event.x.toInt(), event.y.toInt())
                    else -> false
                }
            }
            else -> {
                return false
            }
        }
    }
}
