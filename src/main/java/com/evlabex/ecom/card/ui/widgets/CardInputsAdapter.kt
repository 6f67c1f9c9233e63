/*
 * Pager adapter over four input layouts that already live inside the pager. instantiateItem finds
 * them by id instead of creating views, and both destroyItem overloads leave them in place, so the
 * same views come back on later visits.
 */
package com.evlabex.ecom.card.ui.widgets

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.evlabex.ecom.card.R

class CardInputsAdapter : PagerAdapter() {
    companion object {
        val POSITION_CARD_NUMBER = 0
        val POSITION_EXP_DATE = 1
        val POSITION_SEC_CODE = 2
        val POSITION_CARD_HOLDER = 3
    }

    override fun getPageWidth(position: Int): Float {
        return when (position) {
            // Expiry date and security code each take half the page width, so they share one
            // screen.
            POSITION_EXP_DATE -> 0.5f
            POSITION_SEC_CODE -> 0.5f
            else -> 1f
        }
    }

    override fun getCount() = 4

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Identity works because instantiateItem returns the found view itself as the page key.
        return view === `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val view = container.findViewById<View>(when (position) {
            POSITION_CARD_NUMBER -> R.id.paymentsdk_card_number_layout
            POSITION_EXP_DATE -> R.id.paymentsdk_exp_date_layout
            POSITION_SEC_CODE -> R.id.paymentsdk_card_sc_layout
            POSITION_CARD_HOLDER -> R.id.paymentsdk_card_holder_layout
            else -> 0
        })

        return view
    }

    override fun destroyItem(container: View, position: Int, `object`: Any) {
    }
}
