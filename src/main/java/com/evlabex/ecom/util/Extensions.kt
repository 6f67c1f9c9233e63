/*
 * Stateless extension helpers: View visibility toggles, date and list formatting, bitmap rotation,
 * a null-returning JSON string lookup and currency display for a RequestedAmount.
 */
package com.evlabex.ecom.util

import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Build
import android.view.View

import com.evlabex.ecom.model.RequestedAmount

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.stream.Collectors

import org.json.JSONException
import org.json.JSONObject

var View.visible : Boolean
    get() = (this.visibility == View.VISIBLE)
    set(visible) {
        // Setting visible to false hides with GONE, not INVISIBLE; the invisible and gone setters
        // likewise restore VISIBLE when set to false.
        this.visibility = if (visible) View.VISIBLE else View.GONE
    }

var View.invisible : Boolean
    get() = (this.visibility == View.INVISIBLE)
    set(invisible) {
        this.visibility = if (invisible) View.INVISIBLE else View.VISIBLE
    }

var View.gone : Boolean
    get() = (this.visibility == View.GONE)
    set(gone) {
        this.visibility = if (gone) View.GONE else View.VISIBLE
    }

fun Date.convertToString(): String? {
    return SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(this)
}

fun <E> java.util.ArrayList<E>.print(): String {
    var stringContent: String?
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // From API 24 the elements are joined with no separator plus a trailing newline, so [a, b]
        // gives "ab\n"; older devices get the list's own toString, "[a, b]".
        stringContent = this.stream().map { obj: Any? -> obj.toString() }
                .collect(Collectors.joining()) + "\n"
    } else {
        stringContent = this.toString()
    }
    return stringContent
}

fun Bitmap.rotate(degrees: Float): Bitmap {
    val matrix = Matrix().apply { postRotate(degrees) }
    // Returns a new bitmap sized to the rotated bounds, so 90 degrees swaps width and height.
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}

@Throws(JSONException::class)
fun JSONObject.safeGetString(name: String): String? {
    // Checking has first turns a missing key into null instead of the JSONException getString
    // throws.
    return if (has(name)) {
        getString(name)
    } else {
        null
    }
}

fun RequestedAmount.toCurrencyFormat(locale: Locale = Locale.getDefault()): String? {
    if (!amount.isNullOrEmpty() && !currency.isNullOrEmpty()) {
        val currencyFormat = NumberFormat.getCurrencyInstance(locale)
        // A code Currency.getInstance rejects, or an amount parseDouble cannot read, lands in the
        // catch and yields plain "amount currency" text.
        return try {
            val currencyCode = Currency.getInstance(currency)
            currencyFormat.currency = currencyCode
            val price = currencyFormat.format(java.lang.Double.parseDouble(amount!!))
            val symbol = currencyCode.symbol
            // A leading symbol gets a space after it, e.g. USD 12.5 in en_US: "$12.50" becomes "$
            // 12.50".
            if (price.indexOf(symbol) == 0) {
                price.replace(symbol, "$symbol ")
            } else {
                price
            }
        } catch (e: Throwable) {
            "$amount $currency"
        }
    } else {
        return null
    }
}
