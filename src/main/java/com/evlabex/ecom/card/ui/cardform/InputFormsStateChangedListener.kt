package com.evlabex.ecom.card.ui.cardform

/**
 * Receives focus and validation events for the card input fields as CardFieldState values.
 */
interface InputFormsStateChangedListener {
    /**
     * Callback for state of input fields
     *
     * @param event current state of field
     */
    fun onStateChanged(event: CardFieldState)
}
