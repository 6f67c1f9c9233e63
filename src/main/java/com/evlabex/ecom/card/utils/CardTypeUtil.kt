package com.evlabex.ecom.card.utils

import android.text.Editable
import com.evlabex.ecom.card.R
import com.evlabex.ecom.cardbrand.CardBrand
import com.evlabex.ecom.cardbrand.CardType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashSet
import java.util.Locale

class CardTypeUtil {

    companion object {
        const val MAX_INDEX = 999

        /**
         * Evaluated once when the companion is first used, so a process that stays alive into a
         * new month keeps the month and year from that moment.
         */
        private val currentMonth = SimpleDateFormat("MM", Locale.GERMANY).format(Date()).toInt()

        private val currentYear = SimpleDateFormat("yy", Locale.GERMANY).format(Date()).toInt()

        /**
         * Does matching of entered card number and CardType registry
         *
         * @param cardNumber card number
         * @param supportedCardBrands Card brands with which should implicated SDK work
         * @return detected card type
         */
        fun detectCard(cardNumber: String, supportedCardBrands: Set<CardType>): CardType {
            // Without incomplete brands, any partial prefix match makes the result INCOMPLETE;
            // otherwise the first match in set order wins.
            val matchedCards = detectCards(cardNumber, supportedCardBrands, false)
            return getCardTypeWithHighestPriority(matchedCards)
        }

        /**
         * Does matching of entered card number and CardType registry
         *
         * @param cardNumber card number
         * @param supportedCardBrands Card brands with which should implicated SDK work
         * @param keepIncompleteBrands Specify should method return possible brand matches for incomplete
         * card numbers.
         * @return detectedCards
         */
        fun detectCards(cardNumber: String, supportedCardBrands: Set<CardType>, keepIncompleteBrands: Boolean): Set<CardType> {
            // Insertion order is kept because getCardTypeWithHighestPriority picks the first
            // element.
            val matchingSet = LinkedHashSet<CardType>()
            for (cardType in supportedCardBrands) {
                // Brands with null prefixes never match.
                cardType.cardPrefixes?.forEach {
                    val cardState = checkValidity(it, cardNumber)
                    if (cardState == CardState.INCOMPLETE) {
                        if (keepIncompleteBrands) matchingSet.add(cardType)
                        else {
                            // Returns at once, dropping brands that already fully matched, so one
                            // partial prefix match makes the whole number INCOMPLETE.
                            matchingSet.add(CardType.INCOMPLETE)
                            return matchingSet
                        }
                    }
                    // Don't add card if card number is invalid
                    else if (cardState != CardState.INVALID) {
                        // VISA matches go through adjustVisa, so VISA can be stored as VISA_LONG;
                        // the set keeps only one copy.
                        if (cardType === CardType.VISA || cardType === CardType.VISA_LONG) matchingSet.add(
                            adjustVisa(cardType, cardNumber))
                        else
                            matchingSet.add(cardType)
                    }
                }
            }
            // The result is never empty; no match, including an empty brand set, gives UNKNOWN.
            if (matchingSet.isEmpty()) {
                matchingSet.add((CardType.UNKNOWN))
            }
            return matchingSet
        }

        /**
         * Prioritizes CardTypes with matching prefix
         *
         * @param matchingCardTypes set of matching cardTypes
         * @return cardType with highest priority
         */
        fun getCardTypeWithHighestPriority(matchingCardTypes: Set<CardType>): CardType {
            // Precondition: detectCards always returns a non-empty set.
            if (matchingCardTypes.isEmpty()) throw Exception("ArrayList matchingCardTypes should not be empty")
            var highestCardType: CardType? = null
            var highestIndex = MAX_INDEX
            // Indexes only grow, so this always returns the first element in iteration order.
            matchingCardTypes.forEachIndexed { index, cardType ->
                if (highestCardType == null) {
                    highestIndex = index
                    highestCardType = cardType
                }
                if (index < highestIndex) {
                    highestIndex = index
                    highestCardType = cardType
                }
            }
            return highestCardType!!
        }

        private fun adjustVisa(cardType: CardType, cardNumber: String): CardType {
            return when {
                // A number longer than VISA.maxLength sets the shared flag on both VISA entries.
                // Nothing here clears it, so later shorter numbers also resolve to VISA_LONG.
                cardNumber.length > CardType.VISA.maxLength -> {
                    setLongVisa(true)
                    CardType.VISA_LONG
                }
                else -> {
                    when {
                        cardType.isLongVisa -> CardType.VISA_LONG
                        else -> CardType.VISA
                    }
                }
            }
        }

        /**
         * Checks is card number matching prefix
         *
         * Condition:
         * When full prefix is entered
         * prefix = 2221, cardNumber = 2221123456781234, result = VALID
         * prefix = 2221, cardNumber = 2221, result = VALID
         *
         * When only part of prefix is entered
         * prefix = 2221, cardNumber = 22, result = INCOMPLETE
         *
         * For all other input when it's invalid.
         *
         * @param prefix Prefix stored for one of the CardTypes
         * @param cardNumber card number entered by user
         * @return CardState describing number validity
         */
        fun checkValidity(prefix: String, cardNumber: String): String {
            // Example: prefix "2221" and number "22" give INCOMPLETE, and "23" gives INVALID. An
            // empty number is INCOMPLETE against every non-empty prefix.
            return if (cardNumber.length < prefix.length) {
                if (prefix.startsWith(cardNumber)) CardState.INCOMPLETE else CardState.INVALID
            } else {
                if (cardNumber.startsWith(prefix)) CardState.VALID else CardState.INVALID
            }
        }

        /**
         * Check is card number entered by user fulfill CardType requirements
         *
         * @param cardNumberLength length of card number entered by the user
         * @param enteredCardType CardType of entered card number
         * @return true if card number is correct false otherwise
         */
        fun cardNumberComplete(cardNumberLength: Int, enteredCardType: CardType): Boolean {
            if (enteredCardType == CardType.INCOMPLETE || enteredCardType == CardType.UNKNOWN) return false
            // Throws if a real card type has null validLengths.
            enteredCardType.validLengths!!.forEach {
                if (cardNumberLength == it) return true
            }
            return false
        }

        /**
         * Uses Luhn algorithm to validate users card number
         *
         * @param cardNumber card number as string
         * @return true if card number is valid false otherwise
         */
        fun isValid(cardNumber: String): Boolean {
            var position: Int
            var sum: Int
            var num: Int
            // Whitespace is removed; any other non-digit makes parseInt throw
            // NumberFormatException.
            val original = cardNumber.trim { it <= ' ' }
            val ccnumber = original.replace("\\s+".toRegex(), "")
            // Fewer than 13 digits fails before the checksum runs.
            if (ccnumber.length < 13) return false
            var i = ccnumber.length - 1
            position = 0
            sum = 0
            while (i >= 0) {
                val digit = ccnumber.substring(i, i + 1)
                num = Integer.parseInt(digit)
                // position counts digits from the right, so every second digit from the right is
                // doubled. Doubling 7 gives 14, which becomes 1 + 4 = 5.
                if (position % 2 != 0) {
                    num *= 2
                    if (num > 9) {
                        num = num % 10 + 1
                    }
                }
                sum += num
                position++
                i--
            }

            return sum % 10 == 0
        }

        /**
         * Checks is entered card number correct. Card number is correct if:
         * - it's not empty (not null)
         * - it's not incomplete and not unknown
         * - Luhn algorithm return positive result
         *
         * @param cardNumber card number entered by user
         * @return true if all requirements are fulfilled, false otherwise
         */
        fun validateCardNumber(cardNumber: String): Boolean {
            var valid = cardNumber.isNotEmpty()
            // Detection uses all CardType values, not a merchant's supported brands.
            val currentCardType = detectCard(cardNumber, CardType.values().toSet())

            if (currentCardType == CardType.UNKNOWN || currentCardType == CardType.INCOMPLETE) {
                valid = false
            }
            if (!isValid(cardNumber)) {
                valid = false
            }

            return valid
        }

        fun getSecurityCodeIcon(cardType: String?): Int {
            // "amex" in any case gets the CID icon; null and any other name get CVC.
            return when (cardType?.toLowerCase()) {
                "amex" -> R.drawable.wd_ecom_ic_cid
                else -> R.drawable.wd_ecom_ic_cvc
            }
        }

        fun getCardType(cardTypeName: String): CardType {
            for (cardType in CardType.values()) {
                // The match is case-sensitive; an unmatched name gives UNKNOWN.
                if (cardType.cardName.equals(cardTypeName, ignoreCase = false))
                    return cardType
            }
            return CardType.UNKNOWN
        }

        fun convertCardBrandsToCardTypes(supportedCardBrands: Set<CardBrand>?): Set<CardType>? {
            supportedCardBrands?.let {
                val cardTypes = LinkedHashSet<CardType>()
                for (card in it) {
                    // valueOf throws IllegalArgumentException when the upper-cased name has no
                    // CardType constant. Upper-casing ignores the default locale.
                    cardTypes.add(CardType.valueOf(card.cardName.toUpperCase(Locale.ROOT)))
                }
                return cardTypes
            }
            return null
        }

        /**
         * This changes shared enum state, so it affects every later adjustVisa call in the
         * process.
         */
        fun setLongVisa(isLongVisa: Boolean) {
            CardType.VISA_LONG.isLongVisa = isLongVisa
            CardType.VISA.isLongVisa = isLongVisa
        }

        /**
         * Formats the card number string into blocks separated by spaces and writes the result
         * into the editable.
         *
         * @param userCardNumber User card number as string
         * @param s editable object
         * @param blocks Array containing description of card blocks
         */
        fun formatCardNumber(userCardNumber: String, s: Editable, blocks: IntArray) {
            val cardNumber = userCardNumber.replace(" ", "")
            val formattedCardNumber = StringBuilder()
            var blockIndex = 0

            for (i in 0 until cardNumber.length) {
                // blocks lists ascending digit positions that get a space before them. With blocks
                // [4, 8, 12], 16 digits become four groups of four. Positions at or beyond the
                // length are ignored.
                if (i > 0 && blockIndex < blocks.size && i == blocks[blockIndex]) {
                    formattedCardNumber.append(" ")
                    blockIndex++
                }
                formattedCardNumber.append(cardNumber[i])
            }
            s.replace(0, s.length, formattedCardNumber.toString())
        }

        /**
         * Validates user card expiration date
         * The following can be excepted as correct data: 1/1900; 9/9999
         *
         * @param expDate string representing card expiration date
         * @return true if expiration date is correct, false otherwise
         */
        fun validateExpirationDate(expDate: String): Boolean {
            // The four-digit year form passes without any date check, e.g. "1/1900". Only MM/YY is
            // compared with today, and its month must have two digits.
            return Regex("\\d{1,2}/\\d{4}").matches(expDate) || (Regex("\\d{2}/\\d{2}").matches(expDate) && isValidDate(expDate))
        }

        private fun isValidDate(expDate: String): Boolean {
            val month = expDate.substring(0, 2).toInt()
            val year = expDate.substring(3, 5).toInt()
            // The current month still counts as valid: in 05/24, "05/24" passes and "04/24" fails.
            return 1 <= month && 12 >= month && (year > currentYear || year == currentYear && month >= currentMonth)
        }

        /**
         * This method checks is security code proper format by using security code length from CardType
         *
         * @param cardType CardType for validating
         * @param secCode security code as string
         * @return true if security code is correctly formatted false otherwise
         */
        fun validateCardSecurityCode(cardType: CardType?, secCode: String): Boolean {
            if (cardType == null || cardType == CardType.UNKNOWN || cardType == CardType.INCOMPLETE) return false
            // A type with a null securityCodeLength never passes.
            cardType.securityCodeLength.let {
                if (it == secCode.length) {
                    return true
                }
            }
            return false
        }
    }
}
