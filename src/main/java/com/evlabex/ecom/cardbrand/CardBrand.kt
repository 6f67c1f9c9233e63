/*
 * Lists the supported card brands as enum constants, each carrying a lowercase cardName string;
 * the enum is Serializable so a brand can be stored with Java serialization.
 */
package com.evlabex.ecom.cardbrand

import java.io.Serializable

enum class CardBrand(val cardName: String) : Serializable {

    CB(cardName = "cb"),
    VISA(cardName = "visa"),
    MASTERCARD(cardName = "mastercard"),
    AMEX(cardName = "amex"),
    DINERS(cardName = "diners"),
    DISCOVER(cardName = "discover"),
    UPI(cardName = "upi"),
    CUP(cardName = "cup"),
    JCB(cardName = "jcb"),
    UATP(cardName = "uatp"),
    MAESTRO(cardName = "maestro"),
    UZCARD(cardName = "uzcard"),
    MIR(cardName = "mir"),
    ARCA(cardName = "arca")
}
