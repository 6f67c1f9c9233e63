/*
 * Builds strings for the card payment flow: the current calendar year, a query-style merchant data
 * string, and a javascript: URL that, once loaded in a web page, creates a POST form with PaReq,
 * TermUrl and MD fields, submits it to the ACS address and removes it again.
 */
package com.evlabex.ecom.card.utils

import java.util.Calendar

object CardUtil {

    fun getCurrentYear(): Int {
        return Calendar.getInstance().get(Calendar.YEAR)
    }

    /**
     * Values are inserted without URL encoding, and a null argument appears as the text "null".
     */
    fun createMerchantData(nonce3dName: String?, nonce3dValue: String?, merchantAccountID: String?, transactionType: String?): String {
        return "$nonce3dName=$nonce3dValue" + "&merchant_account_id=$merchantAccountID" + "&transaction_type=$transactionType"
    }

    fun create3DSecureUrl(acsUrl: String?, pareq: String?, notificationUrl: String?, md: String?): String {
        return "javascript:var to = '" +
                escapeJs(acsUrl) +
                "';var p = {PaReq:'" +
                escapeJs(pareq) +
                "',TermUrl:'" +
                escapeJs(notificationUrl) +
                "',MD:'" +
                escapeJs(md) +
                "'};var myForm = document.createElement('form');" +
                "myForm.method='post' ;" +
                "myForm.action = to;" +
                "for (var k in p) {var myInput = document.createElement('input') ;" +
                "myInput.setAttribute('type', 'text');" +
                "myInput.setAttribute('name', k) ;" +
                "myInput.setAttribute('value', p[k]);myForm.appendChild(myInput) ;}" +
                "document.body.appendChild(myForm) ;myForm.submit() ;document.body.removeChild(myForm) ;"
    }

    // Keeps values inside single-quoted JavaScript string literals
    private fun escapeJs(value: String?): String {
        // Backslashes are escaped before quotes so the backslashes added for quotes are not
        // doubled again; a null value becomes the text "null".
        return value.toString().replace("\\", "\\\\").replace("'", "\\'")
    }

}
