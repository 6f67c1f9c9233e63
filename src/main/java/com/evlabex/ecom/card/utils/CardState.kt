/*
 * Three string constants, VALID, INCOMPLETE and INVALID, returned as prefix-match outcomes.
 */
package com.evlabex.ecom.card.utils

object CardState {
    val VALID = "VALID"
    val INCOMPLETE = "INCOMPLETE"
    val INVALID = "INVALID"
}
