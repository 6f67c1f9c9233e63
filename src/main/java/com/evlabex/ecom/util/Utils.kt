/*
 * Top-level helpers for API-level gating, returning an activity result, looking up custom field
 * values, unit conversion and loading card data from a raw JSON resource.
 */
package com.evlabex.ecom.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.TypedValue

import com.evlabex.ecom.R
import com.evlabex.ecom.model.CustomField

import org.json.JSONArray

fun toApi(requiredVersion: Int, inclusive: Boolean = false, action: () -> Unit) {
    // With the default inclusive false, toApi(23) skips on API 23; fromApi defaults inclusive to
    // true, so fromApi(23) runs there.
    if (Build.VERSION.SDK_INT < requiredVersion ||
            (inclusive && Build.VERSION.SDK_INT == requiredVersion))
        action()
}

fun fromApi(requiredVersion: Int, inclusive: Boolean = true, action: () -> Unit) {
    if (Build.VERSION.SDK_INT > requiredVersion ||
            (inclusive && Build.VERSION.SDK_INT == requiredVersion))
        action()
}

fun activityResult(activity: Activity, responseCode: Int, action: Intent.() -> Unit) {
    // The lambda fills the result intent, which is set before the activity finishes.
    val resultIntent = Intent().apply(action)
    activity.setResult(responseCode, resultIntent)
    activity.finish()
}

fun getCustomFieldValue(customFields: List<CustomField>?, parameterName: String): String? {
    // Matching is exact and case-sensitive, and the first match wins; a null list, no match or a
    // null value all give null.
    return customFields?.find { it.fieldName.equals(parameterName) }?.fieldValue
}

fun convertDpToPixels(dp: Float, context: Context): Float {
    val resources = context.resources
    val metrics = resources.displayMetrics
    val px = dp * metrics.density
    return px
}

fun convertSpToPx(sp: Float, context: Context): Int {
    // toInt truncates, e.g. 36.75 px becomes 36.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics).toInt()
}

fun loadCardDataJSON(context: Context): JSONArray {
    val inputStream = context.resources.openRawResource(R.raw.output)
    // The whole resource is read into memory and use closes the reader; the text must be a
    // top-level JSON array or JSONArray throws.
    val output = inputStream.bufferedReader().use {
        it.readText()
    }
    return JSONArray(output)
}
