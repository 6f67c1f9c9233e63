package com.evlabex.ecom.model

import java.io.Serializable

/**
 * Enum with various sequence type values
 */
enum class SequenceType(val value: String) : Serializable {
    /**
     * Periodic keeps sequenceType as a String, so assign value, not the constant.
     */
    RECURRING("recurring"),
    FIRST("first"),
    FINAL("final")
}
