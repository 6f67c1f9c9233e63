/*
 * Hosts the card payment form. init copies options from the launch intent's extras into fields,
 * and getFragment uses them to choose the animated or the full-screen card fragment. Activity
 * results are handed to the fragment in the container. The window is flagged secure against
 * screenshots.
 */
package com.evlabex.ecom.card.ui

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import androidx.fragment.app.Fragment

import com.evlabex.ecom.card.R
import com.evlabex.ecom.cardbrand.CardBrand
import com.evlabex.ecom.ui.BaseFragment
import com.evlabex.ecom.ui.BasePaymentActivity

class FullScreenCardActivity : BasePaymentActivity() {

    private var mIsAnimatedCardPayment: Boolean = false

    var mSupportedCardBrands: Set<CardBrand>? = null
    var mRequireSecurityCode: Boolean = false
    var mRequireCardHolder: Boolean = false
    var mRequireCardBrandSelection: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
    }

    override fun init(savedInstanceState: Bundle?) {
        // Each !! throws if the activity was started with no extras at all, while missing keys
        // default to false.
        mIsAnimatedCardPayment = intent.extras!!.getBoolean(EXTRA_ANIMATED_CARD_PAYMENT, false)
        mRequireSecurityCode = intent.extras!!.getBoolean(EXTRA_REQUIRE_SECURITY_CODE, false)
        mRequireCardHolder = intent.extras!!.getBoolean(EXTRA_CARD_HOLDER_REQUIRED, false)
        // The cast to a nullable Set leaves the field null when the brands extra is absent.
        mSupportedCardBrands = intent.extras!!.getSerializable(EXTRA_SUPPORTED_CARD_BRANDS) as Set<CardBrand>?
        mRequireCardBrandSelection = intent.extras!!.getBoolean(EXTRA_REQUIRE_CARD_BRAND_SELECTION, false)
    }

    override fun getFragment(): Fragment {
        val baseFragment: BaseFragment

        // The fragment built here is returned unless R.id.container already holds an
        // AnimatedCardFragment, which is then reused after recreation.
        baseFragment = when {
            mIsAnimatedCardPayment -> AnimatedCardFragment()
            else -> FullScreenCardFragment()
        }

        //if recreation needed find it
        return supportFragmentManager.findFragmentById(R.id.container) as? AnimatedCardFragment ?: baseFragment
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards every result, including request code 123 from the card scanner, to the
        // container's fragment; the !! throws if no fragment is attached.
        supportFragmentManager.findFragmentById(R.id.container)!!
            .onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val RESULT_CODE_A_CARD_SCANNER = 123
        const val EXTRA_ANIMATED_CARD_PAYMENT = "EXTRA_ANIMATED_CARD_PAYMENT"
        const val EXTRA_SUPPORTED_CARD_BRANDS = "EXTRA_SUPPORTED_CARD_BRANDS"
        const val EXTRA_REQUIRE_SECURITY_CODE = "EXTRA_REQUIRE_SECURITY_CODE"
        const val EXTRA_CARD_HOLDER_REQUIRED = "EXTRA_CARD_HOLDER_REQUIRED"
        const val EXTRA_REQUIRE_CARD_BRAND_SELECTION = "EXTRA_REQUIRE_CARD_BRAND_SELECTION"
    }
}
