/*
 * Lists eleven transaction kinds, each paired with a lowercase hyphenated text value; for example,
 * CAPTURE_AUTHORIZATION maps to capture-authorization, which name() alone would not give.
 */
package com.evlabex.ecom.model

import java.io.Serializable

/**
 * The type of the transaction.
 */
enum class TransactionType(val value: String): Serializable {
    AUTHORIZATION("authorization"),
    AUTHORIZATION_ONLY("authorization-only"),
    PURCHASE("purchase"),
    CAPTURE_AUTHORIZATION("capture-authorization"),
    REFERENCED_AUTHORIZATION("referenced-authorization"),
    REFERENCED_PURCHASE("referenced-purchase"),
    DEBIT("debit"),
    PENDING_DEBIT("pending-debit"),
    REFUND_DEBIT("refund-debit"),
    TOKENIZE("tokenize"),
    ENROLLMENT("enrollment")
}
