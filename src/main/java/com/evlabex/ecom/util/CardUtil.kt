/*
 * Builds and caches card brand definitions from a JSON array, one CardTypeBuilder per card name.
 * initCardTypes loads the shared map only while it is empty. Each JSON object is mapped field by
 * field through the private helpers, with its hint key turned into a string resource id.
 */
package com.evlabex.ecom.util

import com.evlabex.ecom.R
import com.evlabex.ecom.cardbrand.CardTypeBuilder
import org.json.JSONArray
import org.json.JSONObject

object CardUtil {

    /**
     * Keyed by each card's name field. It is public and mutable, so clearing it makes the next
     * initCardTypes call load again.
     */
    var loadedCards = HashMap<String, CardTypeBuilder>()

    fun initCardTypes(jsonArray: JSONArray) {
        // Once any card is loaded, later arrays are ignored even if their content differs. An
        // empty array leaves the map empty.
        if (loadedCards.isEmpty()) {
            loadCardData(jsonArray)
        }
    }

    /**
     * Reads JSON array into {@link CardTypeBuilder} objects
     * and fills the common map in the {@link CardUtil}
     */
    private fun loadCardData(jsonArray: JSONArray) {
        // Every element must be a JSONObject holding all the keys read below. Otherwise a cast
        // exception or a JSONException ends the loop, and the entries already added stay in the
        // map. A repeated name replaces the earlier entry.
        for (i in 0 until jsonArray.length()) {
            jsonArray.get(i).let {
                val jsonObject = it as JSONObject
                loadedCards.put(jsonObject.getString("name"), mapJsonToCardTypeBuilder(jsonObject))
            }
        }
    }

    /**
     * Returns [CardTypeBuilder] mapped from JSON object.
     */
    private fun mapJsonToCardTypeBuilder(jsonCardType: JSONObject): CardTypeBuilder {
        with(jsonCardType) {
            return CardTypeBuilder().apply {
                setName(getString("name"))
                setSecurityCodeLength(getInt("securityCodeLength"))
                val hintKey = getString("securityCodeNameKey")
                setSecurityCodeHintId(decideSecurityCodeHint(hintKey))
                setMinLength(getInt("minLength"))
                setMaxLength(getInt("maxLength"))
                setValidLengths(mapJsonArrayToIntArray(getJSONArray("validLengths")))
                setBlocks(mapJsonArrayToIntArray(getJSONArray("blocks")))
                setCardPrefixes(mapJsonArrayToStringArray(getJSONArray("cardPrefixes")))
            }
        }
    }

    private fun decideSecurityCodeHint(hint: String): Int {
        // Unrecognised keys fall back to the generic security code hint.
        return when(hint){
            "CVV2" -> R.string.wd_ecom_card_security_code_cvv2_hint
            "CAV2" -> R.string.wd_ecom_card_security_code_cav2_hint
            "CVC2" -> R.string.wd_ecom_card_security_code_cvc2_hint
            "CVN2" -> R.string.wd_ecom_card_security_code_cvn2_hint
            "CVD" -> R.string.wd_ecom_card_security_code_cvd_hint
            "CID" -> R.string.wd_ecom_card_security_code_cid_hint
            else -> R.string.wd_ecom_card_security_code_hint
        }
    }

    /**
     * Map <code>JSONArray</code> to the array of integers.
     */
    private fun mapJsonArrayToIntArray(jsonArray: JSONArray): IntArray {
        val intArray = IntArray(jsonArray.length())
        for (i in 0 until jsonArray.length()) {
            intArray[i] = jsonArray.getInt(i)
        }
        return intArray
    }

    /**
     * Map <code>JSONArray</code> to the list of strings.
     */
    private fun mapJsonArrayToStringArray(jsonArray: JSONArray): List<String> {
        val values = ArrayList<String>()
        for (i in 0 until jsonArray.length()) {
            values.add(jsonArray.getString(i))
        }
        return values
    }
}
