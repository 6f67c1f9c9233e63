/*
 * Edit text that intercepts delete input from the keyboard through a wrapped InputConnection. When
 * the field is empty or the cursor sits at the start, the delete is swallowed and reported as
 * onDeletePressed, with quick repeats filtered by timestamps. Otherwise onDeletePressedNonEmpty is
 * called and the delete goes through. A listener must be set before any delete arrives.
 */
package com.evlabex.ecom.card.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper

class CatchDeleteEditText : DisabledSelectionEditText {

    companion object {
        private const val NOT_INITIALIZED = -1L
    }

    /**
     * Long.MAX_VALUE makes the time since the last delete negative, so after a reset only the time
     * since the last key press can trigger a report.
     */
    private var mDeleteKeyPressedTimestamp = Long.MAX_VALUE
    /**
     * While this is unset, every delete on an empty field is reported without the timing check.
     */
    private var mKeyPressedTimestamp = NOT_INITIALIZED

    private var mDeletePressedListener: DeletePressedListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun getPreviousCursorPosition(): Int = mPreviousCursorPosition

    fun setOnCatchDeleteListener(deletePressedListener: DeletePressedListener) {
        mDeletePressedListener = deletePressedListener
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        val connection = super.onCreateInputConnection(outAttrs)
        return CustomInputConnection(connection!!, true)
    }

    private inner class CustomInputConnection constructor(target: InputConnection, mutable: Boolean) : InputConnectionWrapper(target, mutable) {

        override fun sendKeyEvent(event: KeyEvent): Boolean {
            val isDeleteKeyDown = (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL)

            if (isDeleteKeyDown) {
                // Returning false drops the event, so the text is unchanged and the key timestamp
                // is not refreshed.
                if (!handleDeleteKeyEvent()) {
                    return false
                }
            }

            // Any event that passes through refreshes the key timestamp, including key-up events
            // and keys other than delete.
            mKeyPressedTimestamp = System.currentTimeMillis()

            return super.sendKeyEvent(event)
        }

        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
            if (!handleDeleteKeyEvent()) {
                return false
            }

            mKeyPressedTimestamp = System.currentTimeMillis()

            return super.deleteSurroundingText(beforeLength, afterLength)
        }
    }

    private fun handleDeleteKeyEvent(): Boolean {
        if (text!!.isEmpty() || selectionEnd == 0) {
            if (mKeyPressedTimestamp == NOT_INITIALIZED) {
                mDeletePressedListener!!.onDeletePressed()
            } else {
                val currentTimestamp = System.currentTimeMillis()
                // For example, a last delete 100 ms ago and a last key press 400 ms ago give 100
                // and 400. Since 400 exceeds 150, the delete is reported.
                val lastDeletePressTime = currentTimestamp - mDeleteKeyPressedTimestamp
                val lastKeyPressTime = currentTimestamp - mKeyPressedTimestamp

                // a delete arriving within 150 ms of both the last delete and the last key press is not reported
                if (lastDeletePressTime > 150 || lastKeyPressTime > 150) {
                    mDeletePressedListener!!.onDeletePressed()
                }

                mDeleteKeyPressedTimestamp = currentTimestamp
            }

            return false
        } else {
            //could be deleted a real character
            mDeleteKeyPressedTimestamp = Long.MAX_VALUE
            mDeletePressedListener!!.onDeletePressedNonEmpty()
            return true
        }
    }

}
