/*
 * Two-digit codes that mark an order as first-time or reordered.
 */
package com.evlabex.ecom.model

import java.io.Serializable

enum class ReorderType(var type: String) : Serializable {
    /**
     * First time ordered
     */
    FIRST_TIME("01"),

    /**
     * Reordered
     */
    REORDERED("02"),
}
