/*
 * Holds the mutable card-entry state: validation flags, detected brand, separator bookkeeping, and
 * saved-card values supplied through the full constructor. resetState returns the typing-related
 * fields to their initial values but keeps the constructor-supplied data and configuration.
 * Implements java.io.Serializable, so an instance can be written out and restored with Java
 * serialization.
 */
package com.evlabex.ecom.card.ui.cardform

import com.evlabex.ecom.card.R
import com.evlabex.ecom.cardbrand.CardType

import java.io.Serializable

/**
 * State of card input fields.
 */
class CardFormComponentState : Serializable {

    /**
     * The JvmName annotations give Java callers areCardDataValid() and setCardDataValid() instead
     * of the default getAreCardDataValid() and setAreCardDataValid().
     */
    @get:JvmName("areCardDataValid")
    @set:JvmName("setCardDataValid")
    var areCardDataValid: Boolean = false

    var isCardNumberValid: Boolean = false

    var isMaxLengthReached: Boolean = false

    var cardType: CardType? = null

    var cardTypePicked: CardType? = null

    var isLastSpaceDeleted: Boolean = false

    var isSpaceDeleted: Boolean = false

    var spacesCount: Int = 0

    var defaultColorID: Int = R.color.wd_ecom_color_black

    var isCanJumpToExpirationDateField: Boolean = true

    var isAnimateViews: Boolean = true

    var isRequestFocus: Boolean = false

    // Getters may return null, setters accept only non-null values
    private var mCardTypeAsText: String? = null
    private var mMaskedNumber: String? = null
    private var mToken: String? = null
    private var mExpDate: String? = null
    var isSecurityCodeOnly: Boolean = false
    /**
     * Reading this before it is assigned, for example after the no-argument constructor, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var supportedCardBrands: Set<CardType>
    var isHideCardIcon: Boolean = false
    var isRequireManualCardBrandSelection: Boolean = false

    constructor(
        requestFocus: Boolean,
        cardTypeAsText: String?,
        maskedNumber: String?,
        token: String?,
        expDate: String?,
        securityCodeOnly: Boolean,
        supportedCardBrands: Set<CardType>,
        hideCardIcon: Boolean,
        requireManualCardBrandSelection: Boolean
    ) {
        this.isRequestFocus = requestFocus
        this.mCardTypeAsText = cardTypeAsText
        this.mMaskedNumber = maskedNumber
        this.mToken = token
        this.mExpDate = expDate
        this.isSecurityCodeOnly = securityCodeOnly
        this.supportedCardBrands = supportedCardBrands
        this.isHideCardIcon = hideCardIcon
        this.isRequireManualCardBrandSelection = requireManualCardBrandSelection
    }

    /**
     * Leaves the four nullable text values null and supportedCardBrands unassigned.
     */
    constructor()

    /**
     * Leaves isRequestFocus, defaultColorID, the saved-card values, the supported brands and the
     * display flags untouched, so only per-entry progress is cleared.
     */
    fun resetState() {
        isMaxLengthReached = false
        isCardNumberValid = false
        isLastSpaceDeleted = false
        isSpaceDeleted = false
        isCanJumpToExpirationDateField = true
        isAnimateViews = true
        areCardDataValid = false
        spacesCount = 0
        cardTypePicked = null
        cardType = null
    }

    fun getCardTypeAsText(): String? = mCardTypeAsText

    fun setCardTypeAsText(mCardTypeAsText: String) {
        this.mCardTypeAsText = mCardTypeAsText
    }

    fun getMaskedNumber(): String? = mMaskedNumber

    fun setMaskedNumber(mMaskedNumber: String) {
        this.mMaskedNumber = mMaskedNumber
    }

    fun getToken(): String? = mToken

    fun setToken(mToken: String) {
        this.mToken = mToken
    }

    fun getExpDate(): String? = mExpDate

    fun setExpDate(mExpDate: String) {
        this.mExpDate = mExpDate
    }
}
