/*
 * Callbacks for a delete on an empty field versus a delete with text present.
 */
package com.evlabex.ecom.card.ui.widgets

interface DeletePressedListener {
    fun onDeletePressed()
    fun onDeletePressedNonEmpty()
}
