package com.evlabex.ecom.util

import android.animation.LayoutTransition
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

/**
 * Builds LayoutTransition setups for animated container layout changes.
 */
object AnimationHelper {

    /**
     * Method returning custom <code>LayoutTransition</code>
     */
    fun getLayoutTransition(): LayoutTransition {
        // A new instance on every call, so changing one caller's transition does not affect
        // others.
        val mLayoutTransition = LayoutTransition()
        // LayoutTransition leaves CHANGING disabled by default. Enabling it also animates size
        // changes of children that are not caused by adding or removing views.
        mLayoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        mLayoutTransition.enableTransitionType(LayoutTransition.DISAPPEARING)
        mLayoutTransition.enableTransitionType(LayoutTransition.APPEARING)
        mLayoutTransition.enableTransitionType(LayoutTransition.CHANGE_APPEARING)
        mLayoutTransition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)

        // Zero stagger makes all affected children start together rather than one after another.
        mLayoutTransition.setStagger(LayoutTransition.CHANGE_APPEARING, 0)
        mLayoutTransition.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 0)
        mLayoutTransition.setStagger(LayoutTransition.CHANGING, 0)
        mLayoutTransition.setStagger(LayoutTransition.DISAPPEARING, 0)
        mLayoutTransition.setStagger(LayoutTransition.APPEARING, 0)

        mLayoutTransition.setInterpolator(LayoutTransition.CHANGE_APPEARING, DecelerateInterpolator())
        mLayoutTransition.setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, DecelerateInterpolator())
        mLayoutTransition.setInterpolator(LayoutTransition.CHANGING, DecelerateInterpolator())
        mLayoutTransition.setInterpolator(LayoutTransition.DISAPPEARING, DecelerateInterpolator())
        mLayoutTransition.setInterpolator(LayoutTransition.APPEARING, DecelerateInterpolator())

        // Zero start delays remove the default waiting between the disappear, move and appear
        // phases, so every phase runs at the same time.
        mLayoutTransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0)
        mLayoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0)
        mLayoutTransition.setStartDelay(LayoutTransition.CHANGING, 0)
        mLayoutTransition.setStartDelay(LayoutTransition.DISAPPEARING, 0)
        mLayoutTransition.setStartDelay(LayoutTransition.APPEARING, 0)

        // Layout moves take 250 ms, while fade in and fade out take a shorter 150 ms.
        mLayoutTransition.setDuration(LayoutTransition.CHANGE_APPEARING, 250)
        mLayoutTransition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 250)
        mLayoutTransition.setDuration(LayoutTransition.CHANGING, 250)
        mLayoutTransition.setDuration(LayoutTransition.DISAPPEARING, 150)
        mLayoutTransition.setDuration(LayoutTransition.APPEARING, 150)
        return mLayoutTransition
    }

    /**
     * Method returning custom <code>LayoutTransition</code> with slower appearing.
     */
    fun getLayoutTransitionWithSlowerAppearing(): LayoutTransition {
        val mLayoutTransition = LayoutTransition()
        mLayoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        mLayoutTransition.enableTransitionType(LayoutTransition.DISAPPEARING)
        mLayoutTransition.enableTransitionType(LayoutTransition.APPEARING)
        mLayoutTransition.enableTransitionType(LayoutTransition.CHANGE_APPEARING)
        mLayoutTransition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)

        mLayoutTransition.setStagger(LayoutTransition.APPEARING, 100)
        mLayoutTransition.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 0)
        mLayoutTransition.setStagger(LayoutTransition.CHANGING, 0)
        mLayoutTransition.setStagger(LayoutTransition.DISAPPEARING, 0)
        mLayoutTransition.setStagger(LayoutTransition.CHANGE_APPEARING, 0)

        // Accelerating makes new views appear slowly at first, after the other views have begun
        // moving.
        mLayoutTransition.setInterpolator(LayoutTransition.APPEARING, AccelerateInterpolator())
        mLayoutTransition.setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, DecelerateInterpolator())
        mLayoutTransition.setInterpolator(LayoutTransition.CHANGING, DecelerateInterpolator())
        mLayoutTransition.setInterpolator(LayoutTransition.DISAPPEARING, DecelerateInterpolator())
        mLayoutTransition.setInterpolator(LayoutTransition.CHANGE_APPEARING, DecelerateInterpolator())

        // Appearing views start 100 ms late and run 250 ms, so they finish at about 350 ms instead
        // of 150 ms.
        mLayoutTransition.setStartDelay(LayoutTransition.APPEARING, 100)
        mLayoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0)
        mLayoutTransition.setStartDelay(LayoutTransition.CHANGING, 0)
        mLayoutTransition.setStartDelay(LayoutTransition.DISAPPEARING, 0)
        mLayoutTransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0)

        mLayoutTransition.setDuration(LayoutTransition.CHANGE_APPEARING, 250)
        mLayoutTransition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 250)
        mLayoutTransition.setDuration(LayoutTransition.CHANGING, 250)
        mLayoutTransition.setDuration(LayoutTransition.DISAPPEARING, 150)
        mLayoutTransition.setDuration(LayoutTransition.APPEARING, 250)
        return mLayoutTransition
    }

}
