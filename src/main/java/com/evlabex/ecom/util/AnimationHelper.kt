/*
 * Builds LayoutTransition objects that animate child views as a ViewGroup adds, removes or
 * repositions them. Both factories enable all five transition types and set stagger, interpolator,
 * start delay and duration for each type explicitly. They differ only in the APPEARING settings.
 * Each call returns a new instance.
 */
package com.evlabex.ecom.util

import android.animation.LayoutTransition
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

object AnimationHelper {

    /**
     * Method returning custom <code>LayoutTransition</code>
     */
    fun getLayoutTransition(): LayoutTransition {
        val layoutTransition = LayoutTransition()
        // CHANGING is off by default in LayoutTransition and must be enabled explicitly. The other
        // four are on by default, so enabling them again changes nothing.
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        layoutTransition.enableTransitionType(LayoutTransition.DISAPPEARING)
        layoutTransition.enableTransitionType(LayoutTransition.APPEARING)
        layoutTransition.enableTransitionType(LayoutTransition.CHANGE_APPEARING)
        layoutTransition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)

        // Zero stagger together with the zero start delays below means every animation of a type
        // begins at once when the layout changes.
        layoutTransition.setStagger(LayoutTransition.CHANGE_APPEARING, 0)
        layoutTransition.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 0)
        layoutTransition.setStagger(LayoutTransition.CHANGING, 0)
        layoutTransition.setStagger(LayoutTransition.DISAPPEARING, 0)
        layoutTransition.setStagger(LayoutTransition.APPEARING, 0)

        layoutTransition.setInterpolator(LayoutTransition.CHANGE_APPEARING, DecelerateInterpolator())
        layoutTransition.setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, DecelerateInterpolator())
        layoutTransition.setInterpolator(LayoutTransition.CHANGING, DecelerateInterpolator())
        layoutTransition.setInterpolator(LayoutTransition.DISAPPEARING, DecelerateInterpolator())
        layoutTransition.setInterpolator(LayoutTransition.APPEARING, DecelerateInterpolator())

        layoutTransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0)
        layoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0)
        layoutTransition.setStartDelay(LayoutTransition.CHANGING, 0)
        layoutTransition.setStartDelay(LayoutTransition.DISAPPEARING, 0)
        layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0)

        // Moving and resizing the remaining children takes 250 ms, while fading in and out takes
        // 150 ms. An appearing view therefore finishes fading before its neighbours stop moving.
        layoutTransition.setDuration(LayoutTransition.CHANGE_APPEARING, 250)
        layoutTransition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 250)
        layoutTransition.setDuration(LayoutTransition.CHANGING, 250)
        layoutTransition.setDuration(LayoutTransition.DISAPPEARING, 150)
        layoutTransition.setDuration(LayoutTransition.APPEARING, 150)
        return layoutTransition
    }

    /**
     * Method returning custom <code>LayoutTransition</code> with slower appearing.
     */
    fun getLayoutTransitionWithSlowerAppearing(): LayoutTransition {
        // Matches getLayoutTransition except for APPEARING, which gets an AccelerateInterpolator,
        // a 100 ms stagger and start delay, and a 250 ms duration.
        val layoutTransition = LayoutTransition()
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        layoutTransition.enableTransitionType(LayoutTransition.DISAPPEARING)
        layoutTransition.enableTransitionType(LayoutTransition.APPEARING)
        layoutTransition.enableTransitionType(LayoutTransition.CHANGE_APPEARING)
        layoutTransition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)

        layoutTransition.setStagger(LayoutTransition.APPEARING, 100)
        layoutTransition.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 0)
        layoutTransition.setStagger(LayoutTransition.CHANGING, 0)
        layoutTransition.setStagger(LayoutTransition.DISAPPEARING, 0)
        layoutTransition.setStagger(LayoutTransition.CHANGE_APPEARING, 0)

        // The accelerating curve starts the appearance slowly and ends it fast, unlike the
        // decelerating curve used for every other type.
        layoutTransition.setInterpolator(LayoutTransition.APPEARING, AccelerateInterpolator())
        layoutTransition.setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, DecelerateInterpolator())
        layoutTransition.setInterpolator(LayoutTransition.CHANGING, DecelerateInterpolator())
        layoutTransition.setInterpolator(LayoutTransition.DISAPPEARING, DecelerateInterpolator())
        layoutTransition.setInterpolator(LayoutTransition.CHANGE_APPEARING, DecelerateInterpolator())

        // With the 100 ms delay and 250 ms duration, an appearing view fades in from 100 ms to 350
        // ms. This is after CHANGE_APPEARING has moved its neighbours aside over 0 to 250 ms.
        layoutTransition.setStartDelay(LayoutTransition.APPEARING, 100)
        layoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0)
        layoutTransition.setStartDelay(LayoutTransition.CHANGING, 0)
        layoutTransition.setStartDelay(LayoutTransition.DISAPPEARING, 0)
        layoutTransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0)

        layoutTransition.setDuration(LayoutTransition.CHANGE_APPEARING, 250)
        layoutTransition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 250)
        layoutTransition.setDuration(LayoutTransition.CHANGING, 250)
        layoutTransition.setDuration(LayoutTransition.DISAPPEARING, 150)
        layoutTransition.setDuration(LayoutTransition.APPEARING, 250)
        return layoutTransition
    }

}
