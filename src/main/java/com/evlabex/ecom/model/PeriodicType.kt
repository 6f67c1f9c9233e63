package com.evlabex.ecom.model

import java.io.Serializable

/**
 * Enum of all possible periodic types.
 */
enum class PeriodicType(val value: String): Serializable {
    /**
     * Periodic keeps periodicType as a String, so assign value here.
     */
    RECURRING("recurring"),
    UCOF("ucof"),
    CI("ci"),
    INSTALLMENT("installment")
}
