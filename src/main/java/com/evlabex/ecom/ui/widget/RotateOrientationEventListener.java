/*
 * Maps an orientation constant and a Surface rotation, received through the final onChanged, into
 * two angles in degrees and hands them to onRotateChanged, the only method subclasses implement.
 */
package com.evlabex.ecom.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Surface;

public abstract class RotateOrientationEventListener extends SimpleOrientationEventListener {


    public RotateOrientationEventListener(Context context) {
        super(context);
    }

    public RotateOrientationEventListener(Context context, int sensorDelay) {
        super(context, sensorDelay);
    }

    @Override
    public final void onChanged(int orientation, int rotation) {
        // This starting value is always overwritten, because the rotation switch covers every
        // input through its default.
        int degree = 180;
        int realDegree;
        // UNDEFINED gives 360 under ROTATION_270 and 0 otherwise. PORTRAIT gives 90, LANDSCAPE
        // gives 180, and any other value gives 270.
        switch (orientation) {
            case Configuration.ORIENTATION_UNDEFINED:
                if (rotation == Surface.ROTATION_270) {
                    realDegree = 360;
                } else {
                    realDegree = 0;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                realDegree = 90;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                realDegree = 180;
                break;
            default:
                realDegree = 270;
                break;
        }

        switch (rotation) {
            case Surface.ROTATION_0:
                // For example, landscape with ROTATION_0 gives realDegree 180 and degree 360.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    degree = 0;
                } else {
                    degree = 360;
                }
                break;
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            // The default falls through to the ROTATION_270 case, so any unknown rotation maps to
            // 270.
            default:
            case Surface.ROTATION_270:
                degree = 270;
                break;
        }

        // For example, portrait with ROTATION_90 calls onRotateChanged(90, 90).
        onRotateChanged(realDegree, degree);
    }


    /**
     * Called when the rotation view of the device has changed.
     *
     * @param rOrientation  New real device orientation in degrees.
     * @param sOrientation New screen orientation in degree.
     */
    public abstract void onRotateChanged(int rOrientation, int sOrientation);
}
