/*
 * Lists challenge preferences, each constant carrying a two-character code in its type property.
 */
package com.evlabex.ecom.model

import java.io.Serializable

enum class ChallengeIndicator(var type: String) : Serializable {
    NO_PREFERENCE("01"),
    NO_CHALLENGE_REQUESTED("02"),
    CHALLENGE_REQUESTED_3DS_REQUESTOR_PREFERENCE("03"),
    CHALLENGE_REQUESTED_MANDATE("04"),
}
