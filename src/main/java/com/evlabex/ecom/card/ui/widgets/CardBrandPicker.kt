/*
 * Shows a horizontal, scrollable row of brand icons and reflects card-number detection in it.
 * initialize must run first: it fixes the supported set, stores the listener and builds one
 * ImageView per supported brand, tagged with its cardName. Each cardNumberChanged call then looks
 * icons up by that tag. It dims and disables the icons whose brand was not detected, lights the
 * matching ones and scrolls to the one chosen for preselection. Tapping an enabled icon reports
 * its CardType to the listener.
 */
package com.evlabex.ecom.card.ui.widgets

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import com.evlabex.ecom.card.R
import com.evlabex.ecom.card.utils.CardTypeUtil
import com.evlabex.ecom.cardbrand.CardType
import com.evlabex.ecom.util.UIHelper

class CardBrandPicker : HorizontalScrollView {

    /**
     * Set to true only at the end of initialize, once the icons exist.
     */
    var mIsInitialized = false
    /**
     * Holds all CardType values until initialize receives a non-null set.
     */
    private var mSupportedCardTypes: Set<CardType> = CardType.values().toSet()

    private lateinit var mListener: Listener
    private lateinit var mViewContainer: LinearLayout

    interface Listener {
        fun onCardBrandPicked(cardType: CardType)
    }

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        View.inflate(context, R.layout.wd_ecom_v_card_brand_picker, this)

        mViewContainer = findViewById(R.id.card_brand_picker_container)
    }

    fun initialize(supportedCardTypes: Set<CardType>?, cardTypePickerListener: Listener) {
        // A null set keeps the current supported set rather than clearing it.
        supportedCardTypes?.let {
            mSupportedCardTypes = it
        }
        mListener = cardTypePickerListener
        initCardBrands()
        mIsInitialized = true
    }

    fun cardNumberChanged(cardNumber: String) {
        val matchingDetectionFull: Set<CardType> = CardTypeUtil.detectCards(cardNumber, mSupportedCardTypes, true)

        var preselectingCardType: CardType? = null
        // Holds the lowest position seen so far in the filtered detection order. The first match
        // is taken regardless, and a later one replaces it only at a smaller position. For
        // example, a brand matched at position 2 is replaced when another supported brand matches
        // at position 0.
        var maxPriority = 999
        // Only brand types have icons, except that VISA is also visited when detection found
        // VISA_LONG but not VISA.
        mSupportedCardTypes.filter { it.isBrand || checkVisa(it, matchingDetectionFull) }
                .forEach { supportedCardType ->
                    var isContained = false
                    // Matching is by cardName, so a detected VISA_LONG lights the VISA icon only
                    // when the two carry the same cardName.
                    matchingDetectionFull.filter { it.isBrand || (it == CardType.VISA_LONG && checkVisa(supportedCardType, matchingDetectionFull)) }
                            .forEachIndexed { pos, supportedDetectedCardType ->
                                if (supportedCardType.cardName == supportedDetectedCardType.cardName) {
                                    if (preselectingCardType == null || pos < maxPriority) {
                                        preselectingCardType = supportedDetectedCardType
                                        maxPriority = pos
                                    }
                                    isContained = true
                                }
                            }
                    if (isContained) {
                        enableCardBrand(supportedCardType.cardName!!)
                    } else {
                        disableCardBrand(supportedCardType.cardName!!)
                    }
                }

        // Scrolls so that the preselected icon's x position within the container becomes the
        // scroll offset.
        preselectingCardType?.let { smoothScrollTo(mViewContainer.findViewWithTag<ImageView>(it.cardName).x.toInt(), 0) }
    }

    // VISA counts as matching when only the long VISA variant was detected
    private fun checkVisa(supportedCardType: CardType, matchingCardTypes: Set<CardType>): Boolean {
        return supportedCardType == CardType.VISA && !matchingCardTypes.contains(CardType.VISA) && matchingCardTypes.contains(CardType.VISA_LONG)
    }

    private fun disableCardBrand(tag: String) {
        val view = mViewContainer.findViewWithTag<ImageView>(tag)
        // Alpha 50 of 255 dims the icon. The drawable was mutated when built, so this does not
        // change other drawables loaded from the same resource.
        view.drawable.alpha = 50
        view.isClickable = false
        view.isFocusable = false
    }

    private fun enableCardBrand(tag: String) {
        val view = mViewContainer.findViewWithTag<ImageView>(tag)
        view.drawable.clearColorFilter()
        view.drawable.alpha = 255
        view.isClickable = true
        view.isFocusable = true
    }

    private fun initCardBrands() {
        mSupportedCardTypes.filter { it.isBrand }
                .forEach { cardType ->
                    val option = ImageView(context)
                    option.tag = cardType.cardName
                    // Adds 5 dp top padding and 10 dp right padding, converted to pixels.
                    option.setPadding(0, UIHelper.convertDpToPixels(5f, context).toInt(), UIHelper.convertDpToPixels(10f, context).toInt(), 0)
                    option.setImageDrawable(resources.getDrawable(cardType.iconForFullScreenCardId).mutate())
                    option.setOnClickListener { mListener.onCardBrandPicked(cardType) }
                    mViewContainer.addView(option)
                }
    }
}
