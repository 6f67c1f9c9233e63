/*
 * Holds text and unit helpers for card and IBAN input in a companion object, so all calls share
 * its static fields. formatIbanNumber remembers the last text it wrote and skips work when that
 * same text comes back. createBlocks rewrites a mask field and an Editable together and returns
 * the adjusted cursor. The unit converters and the expiry formatter read only their arguments and
 * the display metrics.
 */
package com.evlabex.ecom.util

import android.content.Context
import android.text.Editable
import android.util.DisplayMetrics
import android.util.TypedValue
import android.widget.EditText

import java.util.regex.Pattern

internal class UIHelper {
    companion object {

        private var EMPTY_STRING = ""
        private var WHITE_SPACE = " "
        /**
         * Shared by every formatIbanNumber call, whichever field it came from; it holds the spaced
         * text last written.
         */
        private var lastSourceIban = EMPTY_STRING

        fun formatIbanNumber(s: Editable) {
            var sBufferInput = s.toString()
            sBufferInput = sBufferInput.toUpperCase()
            // When the replace below feeds the same text back in, it matches lastSourceIban and
            // the call ends without rewriting.
            if (lastSourceIban != sBufferInput) {
                var i: Int
                val sAux = StringBuilder()
                sBufferInput = sBufferInput.replace(WHITE_SPACE, EMPTY_STRING)
                i = 0
                while (i < sBufferInput.length) {
                    // Only ' ' is stripped before regrouping, e.g. "de89370400" becomes "DE89 3704
                    // 00".
                    if (i > 0 && i % 4 == 0) {
                        sAux.append(WHITE_SPACE)
                    }
                    sAux.append(sBufferInput[i])
                    i++
                }
                lastSourceIban = sAux.toString()
                s.replace(0, s.length, lastSourceIban)
            }
        }

        fun convertSpToDp(sp: Float, context: Context): Float {
            var px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics  )
            // Divides by densityDpi/DENSITY_DEFAULT (160), e.g. a factor of 3 at 480 dpi.
            var dp = px / (context.resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())
            // Since scaledDensity over density is the font scale, the result equals sp at the
            // default font size.
            return dp
        }

        fun convertPixelsToDp(px: Float, context: Context): Float {
            val resources = context.resources
            val metrics = resources.displayMetrics
            // For example, 480 px at 480 dpi gives 160 dp.
            val dp = px / (metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat())
            return dp
        }

        fun convertDpToPixels(dp: Float, context: Context): Float {
            val resources = context.resources
            val metrics = resources.displayMetrics
            // For example, 10 dp at density 3 gives 30 px.
            val px = dp * metrics.density
            return px
        }

        fun createBlocks(cardNumberUnderscores: EditText,
                         cardNumberOriginalText: String,
                         editable: Editable
                         , blocks:IntArray, cursorCardNumber: Int): Int {
            var cursorCardNumber = cursorCardNumber
            var cardNumberOriginalText = cardNumberOriginalText
            var currentText = cardNumberUnderscores.text.toString()
            // The cursor must not exceed the editable's length or substring throws; spaces before
            // it are counted so the cursor can be mapped to space-free text.
            var m = Pattern.compile(" ").matcher(editable.toString().substring(0, cursorCardNumber))
            var spaceCount = 0
            while ( m.find() ) {
                spaceCount++
            }
            cursorCardNumber -= spaceCount
            for (i in 0..(blocks.size - 1)) {
                // Adding i accounts for the i spaces already inserted, e.g. blocks [4, 8] put
                // spaces at 4 and then 9.
                val insertCharAt = blocks[i] + i
                currentText = (currentText.substring(0, insertCharAt) + " " +
                        currentText.substring(insertCharAt, currentText.length))
                // The original text gets a space only when it reaches past the insertion point;
                // the mask is always split. For example, "12345" with cursor 5 and blocks [4, 8,
                // 12] becomes "1234 5" with cursor 6.
                if (cardNumberOriginalText.length > insertCharAt) {
                    cardNumberOriginalText = (cardNumberOriginalText.substring(0, insertCharAt) + " " +
                            cardNumberOriginalText.substring(insertCharAt, cardNumberOriginalText.length))
                    // The check is strict, so a cursor exactly at the insertion point stays before
                    // the new space.
                    if(cursorCardNumber > insertCharAt){
                        cursorCardNumber++
                    }
                }
            }
            cardNumberUnderscores.setText(currentText)
            editable.clear()
            editable.append(cardNumberOriginalText)

            // calculate offset
            m = Pattern.compile("\\d _").matcher(cardNumberUnderscores.text.toString())
            var counter = 0
            while (m.find()) {
                counter++
            }
            if (counter > 0) {
                editable.append(" ")
                // After the trailing space is appended, a cursor resting on a space moves past it.
                if (editable.toString().get(cursorCardNumber) == ' ') {
                    cursorCardNumber++
                }
            }
            return cursorCardNumber
        }

        fun formatShortExpDate(expirationMonth : Int, expirationYear : Int) : String? {
            // A zero month or year counts as unset and gives null.
            if ( expirationMonth != 0 && expirationYear != 0 ) {

                var dm = expirationMonth.toString()
                var dy = expirationYear.toString()

                if ( dm.length == 1 )
                    dm = "0".plus(dm)

                // Take the last two characters
                if ( dy.length == 4 )
                    dy = dy.substring(2)

                val charSequence = dm.plus("/").plus(dy)

                var startIndex = 0
                var endIndex = charSequence.length - 1
                var startFound = false

                // trim characters up to and including ' ' from both ends
                while ( startIndex <= endIndex ) {
                    val index = if ( startFound ) endIndex else startIndex
                    // Despite its name, isNonSpace is true for ' ' and any character below it,
                    // matching what the trim treats as removable.
                    val isNonSpace = charSequence[index].toInt() <= ' '.toInt()

                    if (!startFound) {
                        if (!isNonSpace) {
                            startFound = true
                        } else {
                            startIndex++
                        }
                    } else {
                        if (!isNonSpace) {
                            break
                        } else {
                            endIndex--
                        }
                    }
                }

                val charSequenceTrimmed = charSequence.subSequence(startIndex, endIndex + 1).toString()

                // For example, month 3 and year 2027 give "03/27"; a three-digit year is kept
                // whole, so 125 gives "03/125".
                if (charSequenceTrimmed.length > 1)
                    return charSequenceTrimmed
                else
                    return null
            } else {
                return null
            }
        }
    }
}
