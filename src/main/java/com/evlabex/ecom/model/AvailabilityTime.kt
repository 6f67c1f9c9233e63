package com.evlabex.ecom.model

import java.io.Serializable

/**
 * Enum representing the availability time options, each with its code
 */
enum class AvailabilityTime (val type: String) : Serializable {
    MERCHANTSIDE_AVAILABILITY(
        type = "01"
    ),
    FUTURE_AVAILABILITY(
        type = "02"
    )
}
