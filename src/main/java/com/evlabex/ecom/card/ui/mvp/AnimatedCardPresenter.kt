/*
 * Reuses CardPresenter with a fixed true argument and overrides only the handling of a
 * card-scanner result. The scanned number and expiry are read from the returned intent's extras,
 * pushed into the view, and the scan button is hidden; when the view is an animated view, focus
 * then moves to the expiry field.
 */
package com.evlabex.ecom.card.ui.mvp

import android.content.Intent
import com.evlabex.ecom.api.ServerApi
import com.evlabex.ecom.card.ui.CardCameraActivity
import com.evlabex.ecom.cardbrand.CardType
import com.evlabex.ecom.model.Payment

class AnimatedCardPresenter(
        private val mServerApi: ServerApi,
        private val mPayment: Payment,
        private val mView: CardMVP.View,
        private val supportedCardBrands: Set<CardType>,
        private val mRequireSecurityCode: Boolean = false,
        private val mRequireCardHolder: Boolean = false,
        mRequireCardBrandSelection: Boolean) :
        CardPresenter(mServerApi, mPayment, mView, supportedCardBrands,
        mRequireSecurityCode, mRequireCardHolder, true, mRequireCardBrandSelection) {

    override fun cardScannerResponse(data: Intent?) {
        // Null data or missing extras give null and skip everything. A missing number key defaults
        // to empty and is then rejected by the isNotEmpty check.
        val scannedCardNumber = data?.extras?.getString(CardCameraActivity.TAG_CARD, "")
        if (scannedCardNumber != null) {
            val scannedExpirationDate = data?.extras?.getString(CardCameraActivity.TAG_EXPIRATION_DATE, "")

            if (scannedExpirationDate != null && scannedCardNumber.isNotEmpty()) {
                // Any previously picked brand is cleared before the scanned number is set.
                mCardTypePicked = null
                mView.setCardNumber(scannedCardNumber, mRequireCardBrandSelection)
                mView.setExpDate(scannedExpirationDate)
                mView.hideScanButton()
                (mView as? CardMVP.AnimatedView)?.expDateFieldSelected()

            }
        }
    }
}
