/*
 * Maps raw degree readings from OrientationEventListener onto four orientation buckets. It reports
 * a change through onChanged only once the reading leaves the previous bucket's range widened by
 * DELTA_DEGREES. lastOrientation is the only state and is updated after each report. Subclasses
 * implement onChanged.
 */
package com.evlabex.ecom.ui.widget

import android.content.Context
import android.view.OrientationEventListener

abstract class SimpleOrientationEventListener : OrientationEventListener {

  /**
   * Starts as ORIENTATION_PORTRAIT, so a device that is first held upright reports nothing.
   */
  private var lastOrientation = 0

  constructor(context: Context) : super(context) {
  }

  constructor(context: Context, rate: Int) : super(context, rate) {
  }

  companion object {
    /**
     * Number of degrees to be added to real orientation to apply toleration
     * to orientation change.
     */
    const val DELTA_DEGREES = 10
    /**
     * Constant for Portrait position.
     */
    const val ORIENTATION_PORTRAIT = 0
    /**
     * Constant for landscape position - counter clockwise rotation.
     */
    const val ORIENTATION_LANDSCAPE = 1
    /**
     * Constant for reverse Portrait position.
     */
    const val ORIENTATION_PORTRAIT_REVERSE = 2
    /**
     * Constant for landscape position - clockwise rotation.
     */
    const val ORIENTATION_LANDSCAPE_REVERSE = 3
  }

  override fun onOrientationChanged(degrees: Int) {
    // Negative readings are ignored; OrientationEventListener reports -1 when the orientation is
    // unknown, for example when the device lies flat.
    if (degrees >= 0) {
      val orientation: Int
      if (degrees > 45) {
        if (degrees <= 135) orientation = ORIENTATION_LANDSCAPE_REVERSE
        else if (degrees <= 225) orientation = ORIENTATION_PORTRAIT_REVERSE
        else if (degrees <= 315) orientation = ORIENTATION_LANDSCAPE
        else orientation = ORIENTATION_PORTRAIT
      } else orientation = ORIENTATION_PORTRAIT

      // With lastOrientation portrait, a reading of 50 degrees maps to landscape reverse but still
      // lies within 45 + 10. Nothing is reported until the reading passes 55.
      val inRange = when (lastOrientation) {
        ORIENTATION_PORTRAIT -> degrees <= 45 + DELTA_DEGREES || degrees >= 315 - DELTA_DEGREES
        ORIENTATION_PORTRAIT_REVERSE -> degrees <= 225 + DELTA_DEGREES && degrees >= 135 - DELTA_DEGREES
        ORIENTATION_LANDSCAPE_REVERSE -> degrees <= 135 + DELTA_DEGREES && degrees >= 45 - DELTA_DEGREES
        ORIENTATION_LANDSCAPE -> degrees <= 315 + DELTA_DEGREES && degrees >= 225 - DELTA_DEGREES
        else -> false
      }
      if (orientation != lastOrientation && !inRange) {
        onChanged(lastOrientation, orientation)
        lastOrientation = orientation
      }
    }
  }

  abstract fun onChanged(lastOrientation: Int, orientation: Int)

}
