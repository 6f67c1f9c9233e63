/*
 * Pairs each transaction state with its lowercase, hyphenated text value.
 */
package com.evlabex.ecom.model

import java.io.Serializable

/**
 * State of the transaction.
 */
enum class TransactionState(val value: String): Serializable {
    SUCCESS("success"),
    FAILED("failed"),
    IN_PROGRES("in-progress"),
    REPEATED("repeated")
}
