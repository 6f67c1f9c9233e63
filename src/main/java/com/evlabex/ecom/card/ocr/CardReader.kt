/*
 * Declares how card holder, number and expiry are read from a bitmap.
 */
package com.evlabex.ecom.card.ocr

import android.graphics.Bitmap

interface CardReader {

    fun getCardHolder(bitmap: Bitmap): String?

    fun getCardNumber(bitmap: Bitmap): String?

    fun getExpirationDate(bitmap: Bitmap): String?
}
