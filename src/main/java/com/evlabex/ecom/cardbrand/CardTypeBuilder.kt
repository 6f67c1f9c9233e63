/*
 * Holds the settings for one card type in private fields, written through chained setters that
 * each return this and read back through matching getters. Nothing is checked: values are stored
 * exactly as passed, including the list and arrays, which are kept without copying, so the caller
 * should not change them afterwards. Unset fields stay at zero, false or null. Because the class
 * is Serializable, every stored value, including the list implementation, must be serializable
 * too.
 */
package com.evlabex.ecom.cardbrand

import java.io.Serializable

/**
 * This class is used as object of certain card type (e.g. Visa, Amex, Mastercard, etc) that contains
 * important data specific for appropriate card type e.g. prefixes, minimal and maximal length.
 *
 */
class CardTypeBuilder : Serializable {

    /**
     * Each of these four IDs stays zero until its setter is called, and the getters cannot tell
     * zero apart from unset.
     */
    private var iconID: Int = 0
    private var securityCodeHintId: Int = 0
    private var iconForAnimatedCardId: Int = 0
    private var iconForFullScreenCardId: Int = 0
    private var name: String? = null
    private var cardPrefixes: List<String>? = null
    /**
     * validLengths, minLength and maxLength are set independently; nothing here derives one from
     * another or checks that they agree.
     */
    private var validLengths: IntArray? = null
    private var minLength: Int = 0
    private var maxLength: Int = 0
    private var securityCodeLength: Int = 0
    private var blocks: IntArray? = null
    private var isBrand: Boolean = false

    /**
     * Setters return this so calls chain, e.g. CardTypeBuilder().setName(...).setMinLength(...);
     * there is no separate build step, so the builder itself is the finished object.
     */
    fun setIconID(iconID: Int): CardTypeBuilder {
        this.iconID = iconID
        return this
    }

    fun setSecurityCodeHintId(securityCodeHintId: Int): CardTypeBuilder {
        this.securityCodeHintId = securityCodeHintId
        return this
    }

    fun setIconForAnimatedCardId(iconForAnimatedCardId: Int): CardTypeBuilder {
        this.iconForAnimatedCardId = iconForAnimatedCardId
        return this
    }

    fun setIconForFullScreenCardId(iconForFullScreenCardId: Int): CardTypeBuilder {
        this.iconForFullScreenCardId = iconForFullScreenCardId
        return this
    }

    fun setName(name: String): CardTypeBuilder {
        this.name = name
        return this
    }

    fun setCardPrefixes(cardPrefixes: List<String>): CardTypeBuilder {
        this.cardPrefixes = cardPrefixes
        return this
    }

    fun setValidLengths(validLengths: IntArray): CardTypeBuilder {
        this.validLengths = validLengths
        return this
    }

    fun setMinLength(minLength: Int): CardTypeBuilder {
        this.minLength = minLength
        return this
    }

    fun setMaxLength(maxLength: Int): CardTypeBuilder {
        this.maxLength = maxLength
        return this
    }

    fun setSecurityCodeLength(securityCodeLength: Int): CardTypeBuilder {
        this.securityCodeLength = securityCodeLength
        return this
    }

    fun setBlocks(blocks: IntArray): CardTypeBuilder {
        this.blocks = blocks
        return this
    }

    fun setIsBrand(isBrand: Boolean): CardTypeBuilder {
        this.isBrand = isBrand
        return this
    }

    fun getIconID(): Int {
        return iconID
    }

    fun getIconForAnimatedCardId(): Int {
        return iconForAnimatedCardId
    }

    fun getIconForFullScreenCardId(): Int {
        return iconForFullScreenCardId
    }

    fun getSecurityCodeHintId(): Int {
        return securityCodeHintId
    }

    /**
     * getName, getCardPrefixes, getValidLengths and getBlocks return null until their setters run,
     * so callers must handle null.
     */
    fun getName(): String? {
        return name
    }

    fun getCardPrefixes(): List<String>? {
        return cardPrefixes
    }

    /**
     * Returns the stored array itself, so writing through it changes this object.
     */
    fun getValidLengths(): IntArray? {
        return validLengths
    }

    fun getMinLength(): Int {
        return minLength
    }

    fun getMaxLength(): Int {
        return maxLength
    }

    fun getSecurityCodeLength(): Int {
        return securityCodeLength
    }

    fun getBlocks(): IntArray? {
        return blocks
    }

    fun isBrand(): Boolean {
        return isBrand
    }
}
