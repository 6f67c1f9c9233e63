package com.evlabex.ecom.card.ocr

import android.content.Context
import android.graphics.Bitmap
import android.util.SparseArray

import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.text.Text
import com.google.android.gms.vision.text.TextBlock
import com.google.android.gms.vision.text.TextRecognizer

class VisionCardReader(
    private val mContext: Context,
    private val mVisionCardValidator: CardValidator
) : CardReader {

    /**
     * Matches every non-digit, so replacing matches with EMPTY leaves digits only.
     */
    private val REGEX_NUMERIC = "[^0-9]"
    private val EMPTY = ""

    private var mTextRecognizer: TextRecognizer? = TextRecognizer.Builder(mContext).build()

    override fun getCardHolder(bitmap: Bitmap): String? {
        // not implemented
        return null
    }

    override fun getCardNumber(bitmap: Bitmap): String? {
        // If the recognizer reports it is not operational, nothing is detected and null is
        // returned.
        val textRecognizer = mTextRecognizer!!
        if (textRecognizer.isOperational) {
            //Get the text from the frame
            val frame = Frame.Builder().setBitmap(bitmap).build()
            val textBlocks = textRecognizer.detect(frame)
            return getValidatedCardNumber(textBlocks)
        }
        return null
    }

    /**
     * Loop over all possible areas which contains text on the card and replace defect chars and
     * validate the string as card number as long card number is not found.
     */
    private fun getValidatedCardNumber(textBlocks: SparseArray<TextBlock>): String? {
        // Blocks are visited in SparseArray index order and the first match wins. Within a line, a
        // single element is therefore preferred over the whole line.
        for (index in 0 until textBlocks.size()) {
            val textBlock = textBlocks.valueAt(index)
            for (line in textBlock.components) {

                //first check each element of the line on its own
                for (element in line.components) {
                    val elementValue = element.value
                    val cleaned = replaceProblematicChars(elementValue)
                    // A single element can hold the whole number, for example "4111111111111111"
                    // printed as one word.
                    if (mVisionCardValidator.isValidCardNumber(cleaned.replace(REGEX_NUMERIC.toRegex(), this.EMPTY))) {
                        return cleaned
                    }
                }

                //if not found above then check the content of the whole line put together
                val fullLineText = concatLineContent(line)
                // This is reached only when no single element of this line matched. For example,
                // four elements "4111" are joined into 16 digits.
                if (mVisionCardValidator.isValidCardNumber(fullLineText)) {
                    return fullLineText
                }
            }
        }
        return null
    }

    /**
     * if the card number is found in multiple parts then such texts should be put together.
     * A complete line from left to right may contain part of the card number.
     *
     * @param line the line which contains the card number
     * @return the cleaned card number
     */
    private fun concatLineContent(line: Text): String {
        // Elements are joined in component order with no separator.
        var fullLineText = this.EMPTY
        for (element in line.components) {
            val elementValue = element.value
            fullLineText += replaceProblematicChars(elementValue)
        }
        return fullLineText.replace(REGEX_NUMERIC.toRegex(), this.EMPTY)
    }

    override fun getExpirationDate(bitmap: Bitmap): String? {
        val textRecognizer = mTextRecognizer!!
        if (textRecognizer.isOperational) {
            val frame = Frame.Builder().setBitmap(bitmap).build()
            val textBlocks = textRecognizer.detect(frame)

            return getValidatedExpirationDate(textBlocks)
        }
        return null
    }

    /**
     * Loop over all possible areas which contains text on the card and replace defect chars and
     * validate the string as expiration date as long expiration date is not found.
     */
    private fun getValidatedExpirationDate(textBlocks: SparseArray<TextBlock>): String? {
        for (index in 0 until textBlocks.size()) {
            val textBlock = textBlocks.valueAt(index)
            for (line in textBlock.components) {
                for (element in line.components) {
                    val elementValue = element.value
                    var cleaned = replaceProblematicChars(elementValue)
                    // Four digits are read as MMYY. An element "01/25" is stripped to "0125" and
                    // then rebuilt as "01/25". Cleaned strings of any other length are validated
                    // as bare digits.
                    if (cleaned.length == 4) {
                        val expirationMonth = cleaned.substring(0, 2)
                        val expirationYear = cleaned.substring(2, 4)
                        cleaned = "$expirationMonth/$expirationYear"
                    }
                    if (mVisionCardValidator.isValidExpirationDate(cleaned)) {
                        return cleaned
                    }
                }
            }
        }
        return null
    }

    /**
     * Replaces chars the OCR library may detect instead of digits:
     * b as 6.
     * l and L as 1.
     * s and S as 5.
     * O, o, Q and q as 0.
     * H as 4.
     * a as 3.
     * Chars not allowed in card numbers are filtered away.
     */
    private fun replaceProblematicChars(text: String): String {

        // Letters are mapped before non-digits are stripped, so "4l11" becomes "4111" rather than
        // "411".
        val replaced = text.replace("b", "6")
            .replace("l", "1")
            .replace("L", "1")
            .replace("s", "5")
            .replace("S", "5")
            .replace("O", "0")
            .replace("H", "4")
            .replace("a", "3")
            .replace("o", "0")
            .replace("Q", "0")
            .replace("q", "0")
        return replaced.replace(REGEX_NUMERIC.toRegex(), this.EMPTY)
    }
}
