/*
 * Declares one callback that receives each animated card field state change.
 */
package com.evlabex.ecom.card.ui.cardform.animated

internal interface AnimatedEventListener {

    fun onEvent(state: AnimatedCardFieldState)
}
