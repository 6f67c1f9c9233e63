/*
 * Receives each card field event that the presenter relays for display.
 */
package com.evlabex.ecom.card.ui.mvp

import com.evlabex.ecom.card.ui.cardform.CardFieldState

interface CardFormView {

    fun onEvent(state: CardFieldState)
}
