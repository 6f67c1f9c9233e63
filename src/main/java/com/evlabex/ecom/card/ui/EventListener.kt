/*
 * Callback that receives a CardFieldState through onEvent.
 */
package com.evlabex.ecom.card.ui

import com.evlabex.ecom.card.ui.cardform.CardFieldState

interface EventListener{
    fun onEvent(state: CardFieldState)
}
