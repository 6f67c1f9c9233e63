/*
 * Renders a card-payment form and acts as the view half of an MVP pair. The form's widgets are
 * looked up lazily by id on the host activity. onActivityCreated builds the set of accepted card
 * brands and a CardPresenter, then calls setupUI; the presenter drives the screen back through the
 * CardMVP.View methods here, which format the number, set icons, show or clear field errors and
 * switch to the security-code-only layout. Text watchers, key and click listeners forward raw
 * input to the presenter. Scanner, OTP, ACS web view and custom-tab results come back through
 * onActivityResult and are passed to the presenter, while final payment outcomes go to
 * BasePaymentActivity.onObserve.
 */
package com.evlabex.ecom.card.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView

import com.evlabex.ecom.ResponseCode
import com.google.android.material.textfield.TextInputLayout
import com.evlabex.ecom.card.R
import com.evlabex.ecom.card.model.OtpBundle
import com.evlabex.ecom.card.ui.mvp.CardMVP
import com.evlabex.ecom.card.ui.mvp.CardPresenter
import com.evlabex.ecom.card.ui.widgets.BetterDatePicker
import com.evlabex.ecom.card.ui.widgets.CardBrandPicker
import com.evlabex.ecom.card.utils.CardTypeUtil
import com.evlabex.ecom.card.utils.ThreeDSecureProcessHandler
import com.evlabex.ecom.cardbrand.CardType
import com.evlabex.ecom.model.out.PaymentResponse
import com.evlabex.ecom.ui.BaseCustomTabsActivity
import com.evlabex.ecom.ui.BaseFragment
import com.evlabex.ecom.ui.BasePaymentActivity
import com.evlabex.ecom.ui.HeaderView
import com.evlabex.ecom.ui.WDEditText
import com.evlabex.ecom.ui.helper.KeyboardHelper

import java.io.Serializable
import java.util.Calendar
import java.util.Locale

internal class FullScreenCardFragment : BaseFragment(), CardMVP.View {

    /**
     * Assigned only in onActivityCreated and only when a payment is present; every listener and
     * callback that touches it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter: CardMVP.Presenter

    /**
     * Each view below is resolved on first access from the activity's content, not from this
     * fragment's own view, so it must not be read before that layout exists; activity!! throws
     * once the fragment is detached.
     */
    private val mPayButtonWrapper: FrameLayout by lazy {
        activity!!.findViewById<FrameLayout>(R.id.btn_pay_wrapper)
    }

    private val mParentView: LinearLayout by lazy {
        activity!!.findViewById<LinearLayout>(R.id.content)
    }

    private val mScrollView: ScrollView by lazy {
        activity!!.findViewById<ScrollView>(R.id.scroll_view)
    }

    private val mExpirationDateWrapper: TextInputLayout by lazy {
        activity!!.findViewById<TextInputLayout>(R.id.expiration_date_wrapper)
    }

    internal val mExpirationDate: WDEditText by lazy {
        activity!!.findViewById<WDEditText>(R.id.expiration_date)
    }

    private val mCardSecurityCodeWrapper: TextInputLayout by lazy {
        activity!!.findViewById<TextInputLayout>(R.id.security_code_wrapper)
    }

    internal val mCardSecurityCode: WDEditText by lazy {
        activity!!.findViewById<WDEditText>(R.id.security_code)
    }

    private val mCardholderWrapper: TextInputLayout by lazy {
        activity!!.findViewById<TextInputLayout>(R.id.cardholder_wrapper)
    }

    internal val mCardholder: WDEditText by lazy {
        activity!!.findViewById<WDEditText>(R.id.cardholder)
    }

    private val mCardNumberWrapper: TextInputLayout by lazy {
        activity!!.findViewById<TextInputLayout>(R.id.cardnumber_wrapper)
    }

    private val mCardNumber: WDEditText by lazy {
        activity!!.findViewById<WDEditText>(R.id.cardnumber);
    }

    private val mScanButton: FrameLayout by lazy {
        activity!!.findViewById<FrameLayout>(R.id.scan_card_wrapper)
    }

    private val mPayButton: Button by lazy {
        activity!!.findViewById<Button>(R.id.btn_pay)
    }

    private val mHeaderView: HeaderView by lazy {
        activity!!.findViewById<HeaderView>(R.id.wd_ecom_header_view)
    }

    private val mEmptyView: View by lazy {
        activity!!.findViewById<View>(R.id.view_empty)
    }

    private val mCardBrandPicker: CardBrandPicker by lazy {
        activity!!.findViewById<CardBrandPicker>(R.id.card_brand_picker)
    }

    /**
     * Main tint colour, resolved the first time setCardIcon applies a default icon and reused
     * afterwards.
     */
    private var mMainColor: Int? = null

    /**
     * Set in onActivityCreated and later handed to the card scanner, so both use the same brand
     * list.
     */
    private lateinit var supportedCardBrands: Set<CardType>

    /**
     * A length of zero makes the field and its wrapper INVISIBLE, which keeps their layout space
     * instead of collapsing it. The single LengthFilter replaces any filters already on the field,
     * so with 3 at most three characters fit, and with 0 nothing can be typed.
     */
    override fun setSecurityCodeLength(securityCodeLength: Int) {
        if (securityCodeLength == 0) {
            mCardSecurityCode.visibility = View.INVISIBLE
            mCardSecurityCodeWrapper.visibility = View.INVISIBLE
        } else {
            mCardSecurityCode.visibility = View.VISIBLE
            mCardSecurityCodeWrapper.visibility = View.VISIBLE
        }

        val filterArray = arrayOfNulls<InputFilter>(1)
        filterArray[0] = InputFilter.LengthFilter(securityCodeLength)
        mCardSecurityCode.filters = filterArray
    }

    /**
     * Where the hint goes depends on the card number wrapper's hint. If that hint is non-blank,
     * the text goes on the security code wrapper. If it is null or whitespace only, the text goes
     * on the edit text itself. If it is an empty string, nothing is set.
     */
    override fun setSecurityCodeHintResId(securityCodeHintId: Int) {
        if (mCardNumberWrapper.hint == null || mCardNumberWrapper.hint!!.length > 0) {
            if (mCardNumberWrapper.hint?.trim()?.length ?: 0 > 0) {
                mCardSecurityCodeWrapper.hint = activity!!.resources.getString(securityCodeHintId)
            } else {
                mCardSecurityCode.setHint(activity!!.resources.getString(securityCodeHintId))
            }
        }
    }

    /**
     * Walks growing prefixes of the user's number and lets only one prefix be detected as UNKNOWN.
     * At the second UNKNOWN prefix, of length x, everything in the field from index x-1 onward is
     * removed. For example, if both "9" and "94" are UNKNOWN, the field is cut back to "9". The
     * edit is made in place on the field's Editable.
     */
    override fun adjustUnknownCardNumber(userCardNumber: String, supportedCardBrands: Set<CardType>, requireCardBrandSelection: Boolean) {
        val newCardNumber = mCardNumber.text!!
        var isUnknown = false

        for (x in 1..userCardNumber.length) {
            if (CardTypeUtil.detectCard(userCardNumber.substring(0, x), supportedCardBrands) == CardType.UNKNOWN) {
                if (isUnknown) {
                    newCardNumber.delete(x - 1, x)
                    // After the single character is deleted, this removes the remainder too, so
                    // the text ends at index x-1; the cursor is then clamped so it is not past the
                    // new end.
                    newCardNumber.replace(x - 1, newCardNumber.length, "")

                    if (mCardNumber.selectionStart > newCardNumber.length) {
                        mCardNumber.setSelection(newCardNumber.length)
                    }
                    break
                } else {
                    isUnknown = true
                }
            }
        }

        // The picker is given the field's text after truncation, not the unmodified
        // userCardNumber.
        if (requireCardBrandSelection) {
            mCardBrandPicker.cardNumberChanged(mCardNumber.text.toString())
        }
    }

    /**
     * Skips the expiry field when it already has a value, sending focus straight to the security
     * code.
     */
    override fun requestNextFocus() {
        if (mExpirationDate.text.toString().isNotEmpty()) {
            mCardSecurityCode.requestFocus()
        } else {
            mExpirationDate.requestFocus()
        }
    }

    /**
     * CardTypeUtil rewrites the field's Editable directly; blocks must be non-null or the !!
     * throws.
     */
    override fun formatCardNumber(cardNumber: String, blocks: IntArray?, requireCardBrandSelection: Boolean) {
        CardTypeUtil.formatCardNumber(cardNumber, mCardNumber.text!!, blocks!!)

        if (requireCardBrandSelection) {
            mCardBrandPicker.cardNumberChanged(cardNumber)
        }
    }

    /**
     * A default icon is tinted with the main colour, while a brand icon keeps its own colours.
     * When mShowDrawable is false, a default icon clears the drawable, but a brand icon leaves
     * whatever drawable is already there.
     */
    override fun setCardIcon(resourceId: Int, isDefaultIcon: Boolean) {
        if (isDefaultIcon) {
            if (mCardNumber.mShowDrawable) {
                mCardNumber.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(resourceId), null, null, null)
                if (mMainColor == null) {
                    mMainColor = resources.getColor(R.color.wd_ecom_color_main)
                }
                // Index 0 is the left compound drawable, the one just set above.
                mCardNumber.compoundDrawables[0]?.setColorFilter(mMainColor!!, PorterDuff.Mode.SRC_ATOP)
            } else {
                mCardNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
        } else {
            if (mCardNumber.mShowDrawable) {
                mCardNumber.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(resourceId), null, null, null)
            }
        }
    }

    override fun setAmount(amount: String) {
        mHeaderView.setTitle(amount)
    }

    override fun startLoading() {
        showProgressDialog()
    }

    override fun stopLoading() {
        hideProgressDialog()
    }

    override fun showErrorForCardHolder() {
        mCardholderWrapper.error = activity!!.getString(R.string.wd_ecom_enter_value)
    }

    override fun showErrorForCardNumber() {
        mCardNumberWrapper.error = activity!!.getString(R.string.wd_ecom_enter_creditcard_number)
    }

    override fun showErrorForExpirationDate() {
        mExpirationDateWrapper.error = activity!!.getString(R.string.wd_ecom_enter_value)
    }

    override fun showErrorForSecurityCode() {
        mCardSecurityCodeWrapper.error = activity!!.getString(R.string.wd_ecom_enter_cvv)
    }

    override fun removeErrorForCardHolder() {
        mCardholderWrapper.error = null
    }

    override fun removeErrorForCardNumber() {
        mCardNumberWrapper.error = null
    }

    override fun removeErrorForExpirationDate() {
        mExpirationDateWrapper.error = null
    }

    override fun removeErrorForSecurityCode() {
        mCardSecurityCodeWrapper.error = null
    }

    override fun requestFocusForPayButton() {
        KeyboardHelper.hideKeyboard(activity!!)
        mPayButton.requestFocus()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.wd_ecom_fragment_card, container, false)
    }


    /**
     * By default every CardType except CB and CUP is accepted. A list from the host activity
     * replaces that default.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        supportedCardBrands = CardType.values().toSet() - CardType.CB - CardType.CUP

        (activity as FullScreenCardActivity).mSupportedCardBrands?.let {
            // Each cardName is upper-cased with Locale.ROOT and looked up as an enum constant
            // name, so "visa" is looked up as VISA. A name with no matching constant makes valueOf
            // throw IllegalArgumentException.
            supportedCardBrands = it.map { CardType.valueOf(it.cardName.toUpperCase(Locale.ROOT)) }.toSet()
        }

        // With no payment, no presenter is created and setupUI is never called, so the form stays
        // without listeners.
        val order = payment
        if (order != null) {
            val serverApi = this.serverApi
            mPresenter = CardPresenter(serverApi, order, this,
                    supportedCardBrands,
                    (activity as FullScreenCardActivity).mRequireSecurityCode,
                    (activity as FullScreenCardActivity).mRequireCardHolder,
                    false,
                    (activity as FullScreenCardActivity).mRequireCardBrandSelection)
            mPresenter.setupUI()
        }
    }

    /**
     * Tints the background of the scan icon in this fragment's view. Both the view and the icon
     * must exist, or the !! throws.
     */
    private fun setScanButtonColor() {
        val scanIcon = view?.findViewById<ImageView>(R.id.scan_card_icon)
        scanIcon!!.background?.setColorFilter(resources.getColor(R.color.wd_ecom_color_main), PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * Sets up the full form. The scan button shows only when the text-recognition class is on the
     * classpath, and the header's close action behaves like the back key.
     */
    override fun setupWholeUI() {
        setScanButtonColor()
        mHeaderView.initView(mParentView, mEmptyView, object : HeaderView.OnClosePressedListener {
            override fun onClosePressed() {
                activity!!.onBackPressed()
            }
        })

        if (isVisionApiAvailable()) {
            mScanButton.visibility = View.VISIBLE
        } else {
            mScanButton.visibility = View.GONE
        }

        initListeners(false)
        applyCustomFont()
        setColorForDrawables()
        adjustLayoutWidth()
        adjustScanButtonPosition()
    }

    /**
     * Positions the scan button after layout. The listener waits for a pass in which the card
     * number field has a height, then removes itself so it runs once. It sets the button's y to
     * the screen-position difference plus the centring offset. For example, with the field at
     * screen y 400, the button at 350, and heights 60 and 40, y becomes 50 + (30 - 20) = 60.
     * Heights are halved with integer division.
     */
    private fun adjustScanButtonPosition() {
        mCardNumber.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (mCardNumber.height > 0) {
                    mCardNumber.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    val cardNumberLocation = IntArray(2)
                    val scanButtonLocation = IntArray(2)
                    mCardNumber.getLocationOnScreen(cardNumberLocation)
                    mScanButton.getLocationOnScreen(scanButtonLocation)

                    val yPositionRelativeToParent = cardNumberLocation[1] - scanButtonLocation[1]
                    val centered = mCardNumber.height / 2 - mScanButton.height / 2
                    val newPosition = yPositionRelativeToParent + centered.toFloat()
                    mScanButton.y = newPosition
                }
            }
        })
    }

    /**
     * On tablets the scroll view's width is set to half the screen height, for example 800 px on a
     * 1600 px tall screen.
     */
    private fun adjustLayoutWidth() {
        if (resources.getBoolean(com.evlabex.ecom.R.bool.isTablet)) {
            mScrollView.layoutParams.width = resources.displayMetrics.heightPixels / 2
        }
    }

    /**
     * Layout for entering only the security code. Listeners are installed in security-code-only
     * mode first, so the card number field has no watcher, and putting the masked number into it
     * does not reach onCardNumberChanged; the presenter is told through onMaskedCardNumberAdded
     * instead.
     */
    override fun showSecurityCodeOnlyUI(maskedCardNumber: String?) {
        mHeaderView.initView(mParentView, mEmptyView, object : HeaderView.OnClosePressedListener {
            override fun onClosePressed() {
                activity!!.onBackPressed()
            }
        })
        initListeners(true)
        applyCustomFont()
        hideFields()
        setColorForDrawables()

        if (maskedCardNumber != null) {
            mCardNumber.setText(maskedCardNumber)
            mCardSecurityCode.requestFocus()
            mPresenter.onMaskedCardNumberAdded()
        } else {
            // With no masked number, the whole card number row is removed from the layout.
            mCardNumberWrapper.visibility = View.GONE
        }

        hideScanButton()
    }

    override fun disableHeaderView() {
        mHeaderView.disable()
    }

    /**
     * Applies the main colour to the left drawable of each of the four fields; fields without one
     * are skipped by the safe call.
     */
    private fun setColorForDrawables() {
        mCardholder.compoundDrawables.get(0)?.setColorFilter((resources.getColor(R.color.wd_ecom_color_main)), PorterDuff.Mode.SRC_ATOP)
        mCardNumber.compoundDrawables.get(0)?.setColorFilter((resources.getColor(R.color.wd_ecom_color_main)), PorterDuff.Mode.SRC_ATOP)
        mExpirationDate.compoundDrawables.get(0)?.setColorFilter((resources.getColor(R.color.wd_ecom_color_main)), PorterDuff.Mode.SRC_ATOP)
        mCardSecurityCode.compoundDrawables.get(0)?.setColorFilter((resources.getColor(R.color.wd_ecom_color_main)), PorterDuff.Mode.SRC_ATOP)
    }

    override fun hideCardHolderField() {
        activity!!.findViewById<View>(R.id.cardholder_wrapper).visibility = View.GONE
    }

    /**
     * The pay button and the security code watcher are installed in both modes. Everything inside
     * the if is installed only for the full form.
     */
    private fun initListeners(isSecurityCodeOnly: Boolean) {
        mPayButton.setOnClickListener {
            // All four fields are read, even ones that are hidden or disabled, and the presenter
            // decides which of them matter.
            mPresenter.validateUserInput(mCardholder.text.toString(),
                    mCardNumber.text.toString(),
                    mExpirationDate.text.toString(),
                    mCardSecurityCode.text.toString())
        }

        if (!isSecurityCodeOnly) {
            mScanButton.setOnClickListener({ startScanner() })
            mCardholder.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    // Posting to the looper defers the keyboard request until after the focus
                    // change has finished being handled.
                    Handler().post(Runnable {
                        val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                        imm?.showSoftInput(mCardholder, 0)
                    })
                }
            }

            // Gaining focus on the expiry field opens a month/year picker dialog in place of the
            // keyboard.
            mExpirationDate.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    val builder = AlertDialog.Builder(activity)
                    val dialog = View.inflate(activity, R.layout.wd_ecom_date_picker, null) as BetterDatePicker
                    dialog.replaceMonthWithNumber()
                    val calendar = Calendar.getInstance()
                    val expDate = mExpirationDate.text.toString()

                    var year = calendar.get(Calendar.YEAR)
                    var month = calendar.get(Calendar.MONTH)

                    // Text in the form month/year, such as "7/2027", preselects month index 6 and
                    // year 2027. Text that does not split into two parts keeps the current month.
                    // Parts that are not digits make toInt throw NumberFormatException.
                    if (expDate.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().size == 2) {
                        month = expDate.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].toInt() - 1
                        year = expDate.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1].toInt()
                    }
                    dialog.setMinimumDate(calendar.timeInMillis - 1000)

                    dialog.updateDate(year, month, 1)
                    dialog.removeDaySpinner()
                    // FOCUS_BLOCK_DESCENDANTS keeps focus off the picker's child views.
                    dialog.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

                    builder.setView(dialog)
                    // Back is handled by the key listener below, not by cancel. It dismisses the
                    // dialog and clears focus, so the next focus on the field opens the picker
                    // again.
                    builder.setCancelable(false)
                    builder.setNegativeButton(R.string.wd_ecom_cancel, DialogInterface.OnClickListener { dialog, _ ->
                        mExpirationDate.clearFocus()
                        KeyboardHelper.show(mCardSecurityCode)
                    })
                    builder.setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { _, _ ->
                        var month = dialog.month
                        month += 1//Calendar starts month from 0

                        mExpirationDate.setText("${month}/${dialog.year}")
                        removeErrorForExpirationDate()
                        KeyboardHelper.show(mCardSecurityCode)
                        mCardSecurityCode.requestFocus()
                    })

                    builder.setOnKeyListener(object : DialogInterface.OnKeyListener {
                        override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                            if (event.action == KeyEvent.ACTION_DOWN) {
                                when (keyCode) {
                                    KeyEvent.KEYCODE_BACK -> {
                                        dialog.dismiss()
                                        mExpirationDate.clearFocus()
                                        return true
                                    }
                                }
                            }
                            return false
                        }
                    })

                    builder.show()
                }
            }

            mCardholder.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    mPresenter.onCardHolderNameChanged(s.toString())
                }

            })

            // The watcher unregisters itself while the presenter runs. Presenter callbacks such as
            // formatCardNumber and adjustUnknownCardNumber edit this same Editable, and without
            // this each edit would re-enter afterTextChanged.
            mCardNumber.addTextChangedListener(object : TextWatcher {

                override fun afterTextChanged(s: Editable?) {
                    mCardNumber.removeTextChangedListener(this)
                    mPresenter.onCardNumberChanged(s.toString())
                    mCardNumber.addTextChangedListener(this)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Gives the presenter the text as it was before the edit, for comparison with
                    // the value in afterTextChanged.
                    mPresenter.onCardNumberBeforeTextChanged(s.toString())
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })

            // DPAD right with the cursor at the end of the cardholder name moves focus to the card
            // number field. The key is consumed for any action at that position, even when the
            // card number already has focus.
            mCardholder.setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                    if (event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (mCardholder.selectionEnd == mCardholder.length()) {
                            if (!mCardNumber.hasFocus()) {
                                mCardNumber.requestFocus()
                            }
                            return true
                        }
                    }
                    return false
                }
            });
        }
        mCardSecurityCode.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                mPresenter.onSecurityCodeChanged(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Starts the scanner from the activity with the accepted brands; the Set is passed as a
     * Serializable extra.
     */
    private fun startScanner() {
        val intent = Intent(context, CardCameraActivity::class.java)
        intent.putExtra(CardCameraActivity.TAG_SUPPORTED_CARD_TYPES, supportedCardBrands as Serializable)
        activity!!.startActivityForResult(intent, FullScreenCardActivity.RESULT_CODE_A_CARD_SCANNER)
    }

    /**
     * If the ACS screen cannot be started, the payment ends with ERROR_CODE_INVALID_PAYMENT_DATA
     * and the signature-v2 message.
     */
    override fun continueInThreeDTransaction(webViewUrl: String, environment: String, requestTimeout: Int) {
        val started = ThreeDSecureProcessHandler().startACSActivity(activity, requestTimeout, webViewUrl, environment)

        if (!started) {
            (activity as BasePaymentActivity).onObserve(PaymentResponse(ResponseCode.ERROR_CODE_INVALID_PAYMENT_DATA, null, getString(R.string.wd_ecom_signature_v2_required)))

        }
    }

    override fun continueInOtpFlow(otpBundle: OtpBundle) {
        val intent = Intent(activity, OtpActivity::class.java)
        intent.putExtra(OtpActivity.TAG_OTP_RESULT_DATA, otpBundle)
        // Passes the font path so the OTP screen can use the same custom font.
        intent.putExtra(BasePaymentActivity.EXTRA_FONT_PATH, fontPath)
        activity!!.startActivityForResult(intent, OtpActivity.RESULT_CODE_A_OTP)

    }

    /**
     * Routes results by request code. Only the ACS branch uses resultCode. The custom-tabs flag is
     * null when no data came back. The requests are started on the activity, so they reach this
     * method only if the activity forwards them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            requestCode == ACSWebViewActivity.RESULT_CODE_A_ACS -> mPresenter.webviewFinished(resultCode == Activity.RESULT_OK, data)
            requestCode == BaseCustomTabsActivity.RESULT_CODE_A_CUSTOM_TABS -> mPresenter.customTabsFinished(data?.getBooleanExtra(BaseCustomTabsActivity.TAG_USER_CANCELED, false))
            requestCode == FullScreenCardActivity.RESULT_CODE_A_CARD_SCANNER -> mPresenter.cardScannerResponse(data)
            requestCode == OtpActivity.RESULT_CODE_A_OTP -> mPresenter.otpFinished(data)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Wraps the code and message in a PaymentResponse without a payment and hands it to the host,
     * which must be a BasePaymentActivity.
     */
    override fun onError(errorCode: Int, errorMessageResId: Int) {
        (activity as BasePaymentActivity).onObserve(PaymentResponse(errorCode, null, getString(errorMessageResId)))
    }

    override fun sendWebViewResponse(paymentResponse: PaymentResponse) {
        (activity as BasePaymentActivity).onObserve(paymentResponse)
    }

    /**
     * Hides the cardholder and expiry fields. The card number wrapper is only disabled, not
     * hidden, so it can still show the masked number.
     */
    private fun hideFields() {
        mCardholder.isEnabled = false
        mExpirationDate.isEnabled = false
        mCardNumberWrapper.isEnabled = false

        mCardholder.visibility = View.GONE
        mExpirationDateWrapper.visibility = View.GONE
    }

    /**
     * INVISIBLE keeps the fragment's space in the layout.
     */
    override fun hideUI() {
        view?.visibility = View.INVISIBLE
    }

    /**
     * Setting the text fires the card number watcher, so the presenter sees this value as if it
     * had been typed. The cursor is then moved to the end.
     */
    override fun setCardNumber(cardNumber: String, requireCardBrandSelection: Boolean) {
        mCardNumber.setText(cardNumber)
        mCardNumber.setSelection(mCardNumber.length())

        if (requireCardBrandSelection) {
            mCardBrandPicker.cardNumberChanged(cardNumber)
        }
    }

    override fun updateCardNumberLabel(cardNumber: String) {}

    /**
     * For example, "12/27" is shown as "12/2027", and input that is not in two parts clears the
     * field.
     */
    override fun setExpDate(expDate: String) {
        mExpirationDate.setText(formatExpDate(expDate))
    }

    override fun setSecurityCode(cvc: String) {
        mCardSecurityCode.setText(cvc)
    }

    override fun applyFont(font: Typeface) {
        mHeaderView.applyFont(font)
        mCardholderWrapper.typeface = font
        mCardNumberWrapper.typeface = font
        mExpirationDateWrapper.typeface = font
        mCardSecurityCodeWrapper.typeface = font
        mPayButton.typeface = font
    }

    /**
     * Prefixes "20" to the part after the slash, so "5/26" becomes "5/2026". Empty input, or input
     * without exactly one slash, gives an empty string.
     */
    private fun formatExpDate(expDate: String): String =
            if (expDate.isNotEmpty() && expDate.split("/").size == 2) {
                expDate.split("/")[0] + "/20" + expDate.split("/")[1]
            } else {
                ""
            }

    override fun hideScanButton() {
        mScanButton.visibility = View.GONE
    }

    /**
     * Shows the scan button only when text recognition is available, so this cannot reveal a
     * button that setupWholeUI would have hidden.
     */
    override fun showScanButton() {
        if (isVisionApiAvailable()) {
            mScanButton.visibility = View.VISIBLE
        }
    }

    override fun onCardBrandDetected(cardType: CardType, pickedCardType: CardType?) {}

    /**
     * Tests for the Play services text recognizer by loading its class by name; a
     * ClassNotFoundException means the scan feature is unavailable.
     */
    private fun isVisionApiAvailable(): Boolean {
        try {
            Class.forName("com.google.android.gms.vision.text.TextRecognizer")
            return true
        } catch (e: ClassNotFoundException) {
            return false
        }
    }

    /**
     * Brands picked by hand in the picker are forwarded to the presenter.
     */
    override fun initializeCardBrandPicker(supportedCardBrands: Set<CardType>) {
        mCardBrandPicker.initialize(supportedCardBrands, object : CardBrandPicker.Listener {
            override fun onCardBrandPicked(cardType: CardType) {
                mPresenter.onCardBrandPicked(cardType)
            }
        })
    }

    override fun showCardBrandPicker() {
        mCardBrandPicker.visibility = View.VISIBLE
    }

    /**
     * Clearing the text fires the card number watcher too, so the presenter is also notified of
     * the empty number.
     */
    override fun clearCardNumber(requireCardBrandSelection: Boolean) {
        mCardNumber.setText("")

        if (requireCardBrandSelection) {
            mCardBrandPicker.cardNumberChanged("")
        }
    }
}
