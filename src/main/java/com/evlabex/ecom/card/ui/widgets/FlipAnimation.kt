package com.evlabex.ecom.card.ui.widgets

import android.graphics.Camera
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.Transformation

class FlipAnimation(duration: Int, private val resizeDuringRotation: Boolean) : Animation() {
    /**
     * Returns the starting view.
     * @return the starting view
     */
    var fromView: View? = null
        private set
    private var toView: View? = null
    private var forward = true
    private var camera: Camera? = null
    private var centerX = 0f
    private var centerY = 0f

    init {
        setDuration(duration.toLong())
        fillAfter = false
        interpolator = AccelerateDecelerateInterpolator()
    }

    /**
     * Reverses the animation so that it run backwards.
     */
    fun reverse() {
        // Swaps the views and fixes the direction to backward; calling it again swaps the views
        // back but leaves the direction backward.
        forward = false
        val switchView = toView
        toView = fromView
        fromView = switchView
    }

    /**
     * Finishes the animation and immediately shows the new view.
     */
    fun finish() {
        // Requires setViews first, or !! throws.
        fromView!!.visibility = View.GONE
        toView!!.visibility = View.VISIBLE
        cancel()
    }

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
        centerX = (width / 2).toFloat()
        centerY = (height / 2).toFloat()
        camera = Camera()
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // The PI terms cancel: degrees = interpolatedTime * 180, so 0..1 maps to 0..180.
        val degrees = (interpolatedTime.toDouble() * Math.PI * 180.0 / Math.PI).toFloat()
        val matrix = t.matrix
        var rotation = degrees
        // From halfway on, the views swap and 180 is subtracted so the incoming view faces front,
        // e.g. t=0.75 gives 135-180 = -45.
        if (interpolatedTime >= 0.5f) {
            rotation -= 180f
            fromView!!.visibility = View.GONE
            toView!!.visibility = View.VISIBLE
        }
        if (forward) {
            rotation = -rotation
        }
        camera!!.save()
        if (resizeDuringRotation) {
            // Depth grows with the angle: 90° gives 630, and 0° at either end gives 0.
            camera!!.translate(0.0f, 0.0f, Math.abs(rotation) * 7)
        }
        camera!!.getMatrix(matrix)
        camera!!.rotateY(rotation)
        camera!!.getMatrix(matrix)
        camera!!.restore()
        // Moves the pivot to the view centre so it turns about its middle, not its corner.
        matrix.preTranslate(-centerX, -centerY)
        matrix.postTranslate(centerX, centerY)
    }

    /**
     * Sets the start and end views for a flip.
     * @param fromView the view that shows first
     * @param toView the view to flip in
     */
     fun setViews(fromView: View, toView: View) {
        this.fromView = fromView
        this.toView = toView
    }

}
