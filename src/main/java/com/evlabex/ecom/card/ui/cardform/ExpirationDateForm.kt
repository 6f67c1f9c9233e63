/*
 * Manages a two-field card expiry entry (month and two-digit year) in an inflated layout and
 * drives the card form through a CardComponentPresenter. Text watchers check each edit against the
 * month and year read once at init. They trim or pad the entry, report CardFieldState changes, and
 * move focus to the year, the security code or back to the card number. Focus and editor-action
 * listeners add the same moves on focus changes and IME Next. The owner builds it with the
 * state-and-presenter constructor and calls the setup methods before input arrives, text listeners
 * before focus listeners.
 */
package com.evlabex.ecom.card.ui.cardform

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.TextView
import com.evlabex.ecom.card.R
import com.evlabex.ecom.card.ui.mvp.CardComponentPresenter
import com.evlabex.ecom.card.ui.widgets.CatchDeleteEditText
import com.evlabex.ecom.card.ui.widgets.DeletePressedListener
import com.evlabex.ecom.util.AnimationHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ExpirationDateForm : RelativeLayout {

  lateinit var cardExpirationMonthView: CatchDeleteEditText
    private set
  lateinit var cardExpirationYearView: CatchDeleteEditText
    private set

  /**
   * Armed the first time the month watcher sees empty text. If the watcher sees empty text again
   * while armed, it asks the presenter to show the card number form. Any non-empty text disarms
   * it.
   */
  private var mCardExpirationMonthCanGoBack: Boolean = false
  /**
   * The year counterpart: while armed, empty year text sends focus back to the end of the month
   * field.
   */
  private var mCardExpirationYearCanGoBack: Boolean = false
  /**
   * Current month (1–12) and two-digit year (for example 24), read once in init. A form that lives
   * across a month or year boundary keeps comparing against the old values.
   */
  private var mCurrentMonth: Int = 0
  private var mCurrentYear: Int = 0

  private lateinit var mExpirationDateWrapper: ViewGroup
  private lateinit var mExpirationDateSeparator: TextView
  private lateinit var mExpirationMonthTextWatcher: TextWatcher
  private lateinit var mCardComponentPresenter: CardComponentPresenter
  private lateinit var mState: CardFormComponentState
  private lateinit var mExpirationMonthHint: String
  private lateinit var mExpirationYearHint: String

  val isExpirationMonthShown: Boolean
    get() = cardExpirationMonthView.isShown

  val isExpirationDateWrapperVisible
    get() = mExpirationDateWrapper.visibility == View.VISIBLE

  /**
   * True only when both fields hold exactly two characters. The focus listeners use it to decide
   * whether to reveal the security code form.
   */
  private val isExpirationDateFilled: Boolean
    get() = cardExpirationMonthView.length() == 2 && cardExpirationYearView.length() == 2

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

  /**
   * Only this constructor sets mState and mCardComponentPresenter. The watchers, focus listeners
   * and security-code methods read both, so the XML constructors leave those paths throwing
   * UninitializedPropertyAccessException until they are set.
   */
  constructor(context: Context, state: CardFormComponentState, cardComponentPresenter: CardComponentPresenter) : super(context) {
    this.mState = state
    this.mCardComponentPresenter = cardComponentPresenter
    init(null)
  }

  private fun init(attrs: AttributeSet?) {
    View.inflate(context, R.layout.wd_ecom_widget_exp_date_form, this)

    initViews()

    // Formats today's date as "MM" and "yy" and parses the digits. For example, a date in May 2024
    // yields mCurrentMonth 5 and mCurrentYear 24.
    val sdfMonth = SimpleDateFormat("MM", Locale.GERMANY)
    mCurrentMonth = Integer.parseInt(sdfMonth.format(Date()))
    val sdfYear = SimpleDateFormat("yy", Locale.GERMANY)
    mCurrentYear = Integer.parseInt(sdfYear.format(Date()))
    // Hints are cached so that showExpirationDateForm can restore them after the fields were
    // hidden.
    mExpirationMonthHint = resources.getString(R.string.wd_ecom_date_mm)
    mExpirationYearHint = resources.getString(R.string.wd_ecom_date_yy)

  }

  fun setCatchDeleteListeners(deleteListener: DeletePressedListener) {
    cardExpirationMonthView.setOnCatchDeleteListener(deleteListener)
    cardExpirationYearView.setOnCatchDeleteListener(deleteListener)
  }

  /**
   * Overridden to clear focus from both inputs rather than from the layout itself.
   */
  override fun clearFocus() {
    cardExpirationMonthView.clearFocus()
    cardExpirationYearView.clearFocus()
  }

  fun getCardExpirationMonth(): String {
    return cardExpirationMonthView.text.toString()
  }

  fun getCardExpirationYear(): String {
    return cardExpirationYearView.text.toString()
  }

  private fun initViews() {
    cardExpirationMonthView = findViewById<CatchDeleteEditText>(R.id.paymentsdk_cc_form_mm)
    cardExpirationYearView = findViewById<CatchDeleteEditText>(R.id.paymentsdk_cc_form_yy)
    mExpirationDateWrapper = findViewById<ViewGroup>(R.id.paymentsdk_cc_exp_date_wrapper)
    mExpirationDateSeparator = findViewById<TextView>(R.id.paymentsdk_cc_form_separator)

    // Gives visibility changes inside the wrapper the shared animated transition.
    mExpirationDateWrapper.layoutTransition = AnimationHelper.getLayoutTransition()
  }

  /**
   * Expects getExpDate to hold month then year as four characters, "MMYY": indices 0–1 fill the
   * month and 2–3 fill the year. With no stored date, the fields are cleared and hidden. In either
   * case both fields are made non-clickable and non-focusable, so they stay read-only.
   */
  fun setupSecurityCodeOnlyUI() {
    if (!TextUtils.isEmpty(mState.getExpDate())) {
      cardExpirationMonthView.setText(mState.getExpDate()!!.substring(0, 2))
      cardExpirationYearView.setText(mState.getExpDate()!!.substring(2, 4))
    } else {
      hideExpirationDateForm()
    }

    cardExpirationMonthView.isClickable = false
    cardExpirationMonthView.isFocusable = false
    cardExpirationYearView.isClickable = false
    cardExpirationYearView.isFocusable = false
    mCardComponentPresenter.setTextColorForExpirationDateFields()
  }

  fun showAllFields() {
    mExpirationDateWrapper.visibility = View.VISIBLE
  }

  fun setupOnTouchListeners(inputFieldsTouchListener: View.OnTouchListener) {
    cardExpirationYearView.setOnTouchListener(inputFieldsTouchListener)
    cardExpirationMonthView.setOnTouchListener(inputFieldsTouchListener)

  }

  fun setupTextChangedListeners() {
    // Kept in a field so that adjustExpirationMonth can detach and reattach this exact watcher.
    mExpirationMonthTextWatcher = object : TextWatcher {

      override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

      }

      override fun afterTextChanged(editable: Editable) {
        // While the date wrapper is hidden, each month edit asks the presenter to re-check the
        // security code visibility.
        if (mExpirationDateWrapper.visibility != View.VISIBLE) {
          mCardComponentPresenter.checkIfCardSecurityCodeIsVisible()
        }

        if (editable.isEmpty()) {
          if (mCardExpirationMonthCanGoBack) {
            mCardComponentPresenter.showCardNumberForm(true)
            mCardExpirationMonthCanGoBack = false
          } else {
            mCardExpirationMonthCanGoBack = true
          }
          // The incomplete state is reported only when the field is actually on screen, so
          // clearing a hidden form sends no state.
          if (cardExpirationMonthView.isShown) {
            mCardComponentPresenter.onStateChanged(CardFieldState.EXPIRATION_MONTH_INCOMPLETE)
          }
        } else {
          // Detached while the watcher edits the text itself (delete or setText), so those edits
          // do not re-enter this method. It is reattached at the end of the branch.
          cardExpirationMonthView.removeTextChangedListener(this)
          mCardExpirationMonthCanGoBack = false
          val edittextValue = editable.toString()
          when {
            editable.length == 2 -> {
              val enteredMonth = Integer.parseInt(edittextValue)
              // Out-of-range months drop the second digit and keep the first. For example "13"
              // becomes "1" and "00" becomes "0", with the cursor after it.
              if (enteredMonth > 12 || enteredMonth <= 0) {
                editable.delete(1, 2)
                cardExpirationMonthView.setSelection(1)
                mCardComponentPresenter.onStateChanged(CardFieldState.EXPIRATION_MONTH_INCOMPLETE)
              } else if (checkExpirationDateValidity(false)) {
                checkIfExpirationYearShown()
                mCardComponentPresenter.onStateChanged(CardFieldState.EXPIRATION_MONTH_VALID)
              } else {
                editable.delete(1, 2)
                mCardComponentPresenter.onStateChanged(CardFieldState.EXPIRATION_MONTH_INCOMPLETE)
              }
            }
            editable.length == 1 -> {
              // A first digit of 2–9 can only start a single-digit month, so it is padded at once
              // through the month-prefix string resource and reported valid. For example, "3" is
              // expanded and focus moves on. A first digit of 0 or 1 waits for a second digit.
              if (Integer.parseInt(edittextValue) > 1) {
                if (checkExpirationDateValidity(false)) {
                  cardExpirationMonthView.setText(resources.getString(R.string.wd_ecom_exp_month_prefix, cardExpirationMonthView.text.toString()))
                  mCardComponentPresenter.onStateChanged(CardFieldState.EXPIRATION_MONTH_VALID)
                  checkIfExpirationYearShown()
                } else {
                  // A single-digit month already past in the current year is removed entirely.
                  editable.delete(0, 1)
                }
              } else {
                mCardComponentPresenter.onStateChanged(CardFieldState.EXPIRATION_MONTH_INCOMPLETE)
              }

            }
          }
          cardExpirationMonthView.addTextChangedListener(this)
        }
      }
    }

    cardExpirationMonthView.addTextChangedListener(mExpirationMonthTextWatcher)

    cardExpirationYearView.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

      }

      override fun afterTextChanged(editable: Editable) {

        if (editable.isEmpty()) {
          // If armed, emptying the year sends focus to the end of the month text. The flag is then
          // left armed for the next empty event.
          if (mCardExpirationYearCanGoBack) {
            cardExpirationMonthView.requestFocus()
            cardExpirationMonthView.setSelection(cardExpirationMonthView.length())
            mCardExpirationYearCanGoBack = false
          }
          mCardExpirationYearCanGoBack = true
          if (cardExpirationYearView.isShown) {
            mCardComponentPresenter.onStateChanged(CardFieldState.EXPIRATION_YEAR_INCOMPLETE)
          }
        } else {
          cardExpirationYearView.removeTextChangedListener(this)
          mCardExpirationYearCanGoBack = false

          val edittextValue = editable.toString()
          when {
            editable.length == 2 -> {

              val enteredYear = Integer.parseInt(edittextValue)
              // A year before the current one loses its second digit. For example, with
              // mCurrentYear 24, typing "19" leaves "1" with the cursor after it.
              if (enteredYear < mCurrentYear) {
                editable.delete(1, 2)
                cardExpirationYearView.setSelection(1)
                mCardComponentPresenter.onStateChanged(CardFieldState.EXPIRATION_YEAR_INCOMPLETE)
              } else if (checkExpirationDateValidity(false)) {
                if (cardExpirationMonthView.length() == 2) {
                  showSecurityCodeForm(true)
                }
                mCardComponentPresenter.onStateChanged(CardFieldState.EXPIRATION_YEAR_VALID)
              } else {
                editable.delete(1, 2)
                cardExpirationYearView.setSelection(1)
                mCardComponentPresenter.onStateChanged(CardFieldState.EXPIRATION_YEAR_INCOMPLETE)
              }
            }
            editable.length == 1 -> {
              // A leading 0 is removed at once, so the year's first digit is always 1–9. The state
              // stays incomplete after any single digit.
              if (Integer.parseInt(edittextValue) < 1) {
                editable.delete(0, 1)
                cardExpirationYearView.setSelection(0)
              }

              mCardComponentPresenter.onStateChanged(CardFieldState.EXPIRATION_YEAR_INCOMPLETE)
            }
          }
          cardExpirationYearView.addTextChangedListener(this)
        }
      }
    })
  }

  /**
   * Called after a valid month. If the year is already two digits, the presenter checks the
   * security code. Otherwise focus jumps to the year so that entry continues there.
   */
  private fun checkIfExpirationYearShown() {
    if (cardExpirationYearView.length() == 2) {
      mCardComponentPresenter.checkIfCardSecurityCodeHidden()
    } else {
      cardExpirationYearView.requestFocus()
    }
  }

  /**
   * Does nothing unless the shared state marks the card number as valid.
   */
  private fun showSecurityCodeForm(requestFocus: Boolean) {
    if (mState.isCardNumberValid) {
      mCardComponentPresenter.showSecurityCodeForm(requestFocus)
    }
  }

  /**
   * Runs on month focus loss and reads mExpirationMonthTextWatcher, so setupTextChangedListeners
   * must have run before the focus listeners fire.
   */
  private fun adjustExpirationMonth() {
    if (cardExpirationMonthView.length() == 1) {
      // On focus loss, a lone "1" is completed to "01" while the watcher is detached, so the
      // watcher does not check the new text again; a January already past stays incomplete. A
      // lone "0" is cleared.
      if (cardExpirationMonthView.text.toString() == "1" && checkExpirationDateValidity(false)) {
        cardExpirationMonthView.removeTextChangedListener(mExpirationMonthTextWatcher)
        cardExpirationMonthView.setText("01")
        mCardComponentPresenter.onStateChanged(CardFieldState.EXPIRATION_MONTH_VALID)
        cardExpirationMonthView.addTextChangedListener(mExpirationMonthTextWatcher)
      } else if (cardExpirationMonthView.text.toString() == "0") {
        cardExpirationMonthView.setText("")
      }
    }
  }

  private fun adjustExpirationYear() {
    // On focus loss a lone year digit is cleared, since a one-digit year can never be complete.
    if (cardExpirationYearView.length() == 1) {
      cardExpirationYearView.setText("")
    }

  }

  /**
   * Returns false only when both fields are filled, the year equals mCurrentYear and the month is
   * earlier than mCurrentMonth. Empty fields count as valid so that partial entry is not rejected.
   * With current 5/24: 03/24 gives false, 05/24 gives true, 03/25 gives true. The sendNotification
   * argument is not read.
   */
  fun checkExpirationDateValidity(sendNotification: Boolean): Boolean {

    if (cardExpirationYearView.text.toString().isEmpty())
      return true

    if (cardExpirationMonthView.text.toString().isEmpty())
      return true

    val enteredYear = Integer.parseInt(cardExpirationYearView.text.toString())
    val enteredMonth = Integer.parseInt(cardExpirationMonthView.text.toString())
    return !(mCurrentYear == enteredYear) || !mCurrentMonth.compareTo(enteredMonth).let { it > 0 }
  }

  fun setupFocusListeners() {
    cardExpirationMonthView.setOnFocusChangeListener(object : View.OnFocusChangeListener {
      override fun onFocusChange(view: View, hasFocus: Boolean) {
        // The month checks its own visibility while the year uses isShown, which also requires
        // every ancestor to be visible. In both cases focus landing on a field that is not shown
        // is handed to the card number field.
        if (cardExpirationMonthView.visibility == View.VISIBLE) {
          if (hasFocus) {
            mCardComponentPresenter.onStateChanged(CardFieldState.EXPIRATION_MONTH_FORM_FOCUS_GAINED)
            mCardComponentPresenter.showKeyboard(cardExpirationMonthView, 200)
            mCardComponentPresenter.hideSecurityCodeIcon()
            if (isExpirationDateFilled)
              showSecurityCodeForm(false)
          } else {
            mCardComponentPresenter.onStateChanged(CardFieldState.EXPIRATION_MONTH_FORM_FOCUS_LOST)
            adjustExpirationMonth()
          }
        } else {
          mCardComponentPresenter.cardNumberRequestFocus()
        }
      }
    })

    cardExpirationYearView.setOnFocusChangeListener(object : View.OnFocusChangeListener {
      override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (cardExpirationYearView.isShown) {
          if (hasFocus) {
            mCardComponentPresenter.onStateChanged(CardFieldState.EXPIRATION_YEAR_FORM_FOCUS_GAINED)
            mCardComponentPresenter.showKeyboard(cardExpirationYearView, 0)
            mCardComponentPresenter.hideSecurityCodeIcon()
            if (isExpirationDateFilled)
              showSecurityCodeForm(false)
          } else {
            mCardComponentPresenter.onStateChanged(CardFieldState.EXPIRATION_YEAR_FORM_FOCUS_LOST)
            adjustExpirationYear()
          }
        } else {
          mCardComponentPresenter.cardNumberRequestFocus()
        }
      }
    })
  }

  fun setupEditorActionListeners() {

    // Returns true for every action, so the month field consumes all IME actions. Only Next moves
    // focus to the year.
    cardExpirationMonthView.setOnEditorActionListener(object : TextView.OnEditorActionListener {

      override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
          selectExpirationYear()
        }
        return true
      }
    })

    // Consumes only Next, which passes focus to the security code. Other actions fall through to
    // default handling.
    cardExpirationYearView.setOnEditorActionListener(object : TextView.OnEditorActionListener {
      override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
          mCardComponentPresenter.selectCardSecurityCode()
          return true
        }
        return false
      }
    })
  }

  private fun selectExpirationYear() {
    cardExpirationYearView.requestFocus()
    cardExpirationYearView.setSelection(cardExpirationYearView.length())
  }

  /**
   * Restores the hints and makes both fields, the wrapper and the separator visible. The second
   * flag picks the year over the month as the focus target and is ignored unless requestFocus is
   * true.
   */
  fun showExpirationDateForm(requestFocus: Boolean, expirationYearRequestFocus: Boolean) {
    cardExpirationMonthView.visibility = View.VISIBLE
    cardExpirationMonthView.hint = mExpirationMonthHint

    cardExpirationYearView.visibility = View.VISIBLE
    cardExpirationYearView.hint = mExpirationYearHint

    mExpirationDateWrapper.visibility = View.VISIBLE
    mExpirationDateSeparator.visibility = View.VISIBLE

    if (requestFocus) {
      if (expirationYearRequestFocus) {
        cardExpirationYearView.requestFocus()
      } else {
        cardExpirationMonthView.requestFocus()
      }
    }
  }

  fun hideExpirationDateForm() {

    // Text is set only when present, so an already empty field triggers no watcher callback.
    if (cardExpirationMonthView.length() > 0) {
      cardExpirationMonthView.setText("")
    }

    if (cardExpirationYearView.length() > 0) {
      cardExpirationYearView.setText("")
    }

    // Both flags are reset after the clearing, so the next empty text only arms them again.
    mCardExpirationMonthCanGoBack = false
    mCardExpirationYearCanGoBack = false

    // INVISIBLE keeps the fields' layout space, unlike GONE.
    cardExpirationMonthView.visibility = View.INVISIBLE
    cardExpirationYearView.visibility = View.INVISIBLE
    mExpirationDateSeparator.visibility = View.INVISIBLE
  }

  /**
   * Hides only the wrapper and leaves the individual field visibilities as they were.
   */
  fun clearAllFields() {
    if (mExpirationDateWrapper != null)
      mExpirationDateWrapper.visibility = View.INVISIBLE
    // Disarmed first, so the empty text does not send the user back to the card number form.
    mCardExpirationMonthCanGoBack = false
    if (cardExpirationMonthView != null)
      cardExpirationMonthView.setText("")

    if (cardExpirationYearView != null)
      cardExpirationYearView.setText("")
  }

  fun setCustomTextSize(size: Int) {
    cardExpirationMonthView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
    cardExpirationYearView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
    mExpirationDateSeparator.setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
  }

  fun setCustomHintColor(colorID: Int) {
    // colorID is a color resource id resolved here. In contrast, setTextColors passes its argument
    // straight to setTextColor as a color value.
    cardExpirationMonthView.setHintTextColor(resources.getColor(colorID))
    cardExpirationYearView.setHintTextColor(resources.getColor(colorID))
  }

  /**
   * Does nothing when changeColor is false.
   */
  fun setExpirationDateCustomColor(changeColor: Boolean, colorID: Int) {
    if (changeColor) {
      cardExpirationMonthView.setTextColor(resources.getColor(colorID))
      cardExpirationYearView.setTextColor(resources.getColor(colorID))
      mExpirationDateSeparator.setTextColor(resources.getColor(colorID))
    }
  }

  /**
   * Reloads the hints from the given Resources, so a locale change also reaches later
   * showExpirationDateForm calls.
   */
  fun updateLocales(res: Resources) {
    mExpirationMonthHint = res.getString(R.string.wd_ecom_date_mm)
    mExpirationYearHint = res.getString(R.string.wd_ecom_date_yy)
    cardExpirationMonthView.hint = mExpirationMonthHint
    cardExpirationYearView.hint = mExpirationYearHint
  }

  fun selectExpirationMonth() {
    cardExpirationMonthView.requestFocus()
    cardExpirationMonthView.setSelection(cardExpirationMonthView.length())
  }

  fun setTextColors(colorID: Int) {
    cardExpirationMonthView.setTextColor(colorID)
    cardExpirationYearView.setTextColor(colorID)
    mExpirationDateSeparator.setTextColor(colorID)
  }

  /**
   * Takes characters 0–1 as the month and 3–4 as the year, so expDate needs at least five
   * characters with one character between the parts. Each setText runs through the watchers, so
   * the scanned values are validated like typed ones.
   */
  fun setExpDateFromScanner(expDate: String) {
    cardExpirationMonthView.setText(expDate.substring(0, 2))
    cardExpirationYearView.setText(expDate.substring(3, 5))
  }

  fun getFocus() {
    // A complete two-character month sends focus to the year. Otherwise the month is focused so
    // that it can be finished.
    if (cardExpirationMonthView.text!!.length == 2) {
      cardExpirationYearView.requestFocus()
    } else {
      cardExpirationMonthView.requestFocus()
    }
  }

}
