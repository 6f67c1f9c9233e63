package com.evlabex.ecom.card.ui.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * {@link DatePicker} that allows to set minimal and maximal date.
 * On API levels below 11 the date range is enforced by this class itself.
 */
public class BetterDatePicker extends DatePicker {
    private static final String TAG = "BetterDatePicker";

    /**
     * Earliest date used as fallback minimum.
     */
    private static final long FIRST_DAY_IN_MILLIS;
    /**
     * Latest date used as fallback maximum.
     */
    private static final long LAST_DAY_IN_MILLIS;

    static {
        Calendar calendar = Calendar.getInstance();
        calendar.set(1900, 0, 0, 0, 0, 0);
        FIRST_DAY_IN_MILLIS = calendar.getTimeInMillis();

        calendar.set(2099, 0, 0, 0, 0, 0);
        LAST_DAY_IN_MILLIS = calendar.getTimeInMillis();
    }

    /**
     * Minimal date which could be selected.
     */
    private Calendar minDate;

    /**
     * Maximal date which could be selected.
     */
    private Calendar maxDate;

    /**
     * Listener supplied by the caller.
     */
    private OnDateChangedListener externalOnDateChangedListener;

    /**
     * Listener registered with the base picker. On old API levels it keeps the date inside the
     * allowed range, then forwards the change to the external listener.
     */
    private OnDateChangedListener internalOnDateChangedListener = new OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker betterDatePicker, int year, int month,
                                  int dayOfMonth) {
            // minDate and maxDate are only set below API 11, so at API 11 itself both are null
            // here and the change is just forwarded.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
                boolean invalidDate = false;
                Calendar newDate = Calendar.getInstance();
                // Compared as full timestamps at local midnight. A minimum at 10:00 on the picked
                // day is after this value, so picking that day resets the picker to the same day.
                newDate.set(year, month, dayOfMonth, 0, 0, 0);

                if (minDate != null && minDate.after(newDate)) {
                    invalidDate = true;
                } else if (maxDate != null && maxDate.before(newDate)) {
                    invalidDate = true;
                }

                if (invalidDate) {
                    if (minDate != null && minDate.after(newDate)) {
                        // super.init is used so externalOnDateChangedListener keeps its value.
                        // this.init would replace it with the internal listener, and the forward
                        // would then call back into itself.
                        BetterDatePicker.super.init(minDate.get(Calendar.YEAR), minDate.get(
                                Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH),
                                internalOnDateChangedListener);
                        if (externalOnDateChangedListener != null) {
                            // The caller is told the clamped date read back from the picker, not
                            // the rejected one.
                            externalOnDateChangedListener.onDateChanged(
                                    BetterDatePicker.this, getYear(), getMonth(), getDayOfMonth());
                        }
                        // Returns so the caller is not also told the out-of-range date below.
                        return;
                    }

                    if (maxDate != null && maxDate.before(newDate)) {
                        BetterDatePicker.super.init(maxDate.get(Calendar.YEAR), maxDate.get(
                                Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH),
                                internalOnDateChangedListener);
                        if (externalOnDateChangedListener != null) {
                            externalOnDateChangedListener.onDateChanged(
                                    BetterDatePicker.this, getYear(), getMonth(), getDayOfMonth());
                        }
                        return;
                    }
                }

            }

            if (externalOnDateChangedListener != null) {
                externalOnDateChangedListener.onDateChanged(betterDatePicker, year, month,
                        dayOfMonth);
            }
        }
    };

    /**
     * Constructor.
     *
     * @param context see {@link DatePicker#DatePicker(Context)}
     */
    public BetterDatePicker(Context context) {
        super(context);
        init();
    }

    /**
     * Constructor.
     *
     * @param context see {@link DatePicker#DatePicker(Context, AttributeSet)}
     * @param attrs   see {@link DatePicker#DatePicker(Context, AttributeSet)}
     */
    public BetterDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Constructor with styles.
     *
     * @param context  see {@link DatePicker#DatePicker(Context, AttributeSet, int)}
     * @param attrs    see {@link DatePicker#DatePicker(Context, AttributeSet, int)}
     * @param defStyle see {@link DatePicker#DatePicker(Context, AttributeSet, int)}
     */
    public BetterDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Initialize.
     */
    private void init() {
        showCalendarView(false);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.DatePicker#init(int, int, int,
     * android.widget.DatePicker.OnDateChangedListener)
     */
    @Override
    public void init(int year, int monthOfYear, int dayOfMonth,
                     OnDateChangedListener onDateChangedListener) {
        // the internal listener enforces the date range and forwards to the caller's listener
        externalOnDateChangedListener = onDateChangedListener;
        // The caller's listener may be null, and every forward checks for it.
        super.init(year, monthOfYear, dayOfMonth, internalOnDateChangedListener);
    }

    /**
     * Sets the minimal date which could be selected.
     *
     * @param dateInMillis Value to set.
     */
    @TargetApi(11)
    public void setMinimumDate(long dateInMillis) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The current date is saved first. The range is then widened to the fallback minimum,
            // this date is restored, and only then is the new minimum applied. This way the
            // selection carries into the new range.
            int currentYear = getYear();
            int currentMonth = getMonth();
            int currentDay = getDayOfMonth();

            // Keeps min <= max: a minimum past the current maximum first raises the maximum to the
            // same instant.
            if (dateInMillis > getMaxDate()) {
                setMaxDate(dateInMillis);
            }

            //workaround to set the new minimum date without reset the date range
            super.setMinDate(FIRST_DAY_IN_MILLIS);
            updateDate(currentYear, currentMonth, currentDay);
            super.setMinDate(dateInMillis);
        } else {
            // Below API 11 the value is only stored. The current date is not checked now and no
            // min/max order is kept. The internal listener applies the bound on the next change.
            minDate = Calendar.getInstance();
            minDate.setTimeInMillis(dateInMillis);
        }
    }

    /**
     * Gets the minimum date which can be selected.
     *
     * @return The minimum date in milliseconds.
     */
    @TargetApi(11)
    public long getMinimumDate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return super.getMinDate();
        } else {
            // An unset bound reports the 1899 or 2098 fallback.
            return minDate == null ? FIRST_DAY_IN_MILLIS : minDate.getTimeInMillis();
        }
    }

    /**
     * Gets the maximum date which can be selected.
     *
     * @return The maximum date in milliseconds.
     */
    @TargetApi(11)
    public long getMaximumDate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return super.getMaxDate();
        } else {
            return maxDate == null ? LAST_DAY_IN_MILLIS : maxDate.getTimeInMillis();
        }
    }

    /**
     * Sets the maximum date which can be selected.
     *
     * @param dateInMillis Value to set in milliseconds.
     */
    @TargetApi(11)
    public void setMaximumDate(long dateInMillis) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Same save, widen, restore, then apply order as setMinimumDate, with the maximum
            // lowering the minimum if needed.
            int currentYear = getYear();
            int currentMonth = getMonth();
            int currentDay = getDayOfMonth();

            if (dateInMillis < getMinDate()) {
                setMinDate(dateInMillis);
            }

            //workaround to set the new maximum date without reset the date range
            super.setMaxDate(LAST_DAY_IN_MILLIS);
            updateDate(currentYear, currentMonth, currentDay);
            super.setMaxDate(dateInMillis);
        } else {
            maxDate = Calendar.getInstance();
            maxDate.setTimeInMillis(dateInMillis);
        }
    }

    /**
     * Show the calendar view.
     *
     * @param shown if the view should be shown
     */
    @TargetApi(11)
    public void showCalendarView(boolean shown) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setCalendarViewShown(shown);
        }
    }

    /**
     * Remove the day spinner.
     */
    public void removeDaySpinner() {
        // The day spinner field is "mDayPicker" below API 11 and "mDaySpinner" from API 11 on.
        String daySpinnerName = "mDayPicker";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            daySpinnerName = "mDaySpinner";
        }

        try {
            Field fieldFieldName = DatePicker.class
                    .getDeclaredField(daySpinnerName);

            fieldFieldName.setAccessible(true);

            View dayPicker = (View) fieldFieldName.get(this);

            // With no spinner view there is nothing to hide.
            if (dayPicker == null) {
                return;
            }

            dayPicker.setVisibility(View.GONE);
        } catch (Exception e) {
            // Any failure here, including a missing field, falls back to the delegate lookup.
            removeDaySpinnerApi22();
        }
    }

    /**
     * Replace the month name with a number.
     */
    public void replaceMonthWithNumber() {
        // Index 0 is January, matching Calendar.MONTH numbering.
        String[] numberMonths  = new String[] {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

        try {
            Field fieldFieldName = DatePicker.class
                    .getDeclaredField("mMonthSpinner");

            fieldFieldName.setAccessible(true);

            View monthPicker = (View) fieldFieldName.get(this);

            if (monthPicker != null) {
                ((NumberPicker) monthPicker).setDisplayedValues(numberMonths);
                ((NumberPicker) monthPicker).setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        // Pads to two digits, e.g. 3 becomes "03".
                        return String.format("%02d", value);
                    }
                });
            }
        } catch (Exception e) {
            // If DatePicker itself has no such field, the same change is tried on its delegate.
            replaceMonthWithNumberApi22();
        }

        // Runs whether or not the spinner step worked. The short month names are overwritten too,
        // and any failure is ignored.
        try {
            Field fieldFieldName = DatePicker.class
                    .getDeclaredField("mShortMonths");

            fieldFieldName.setAccessible(true);
            fieldFieldName.set(this, numberMonths);
        } catch (Exception e) { }

    }

    private void replaceMonthWithNumberApi22() {
        // Only NoSuchFieldException and IllegalAccessException are caught. Anything else, such as
        // a null delegate, reaches the caller.
        try {
            String[] numberMonths  = new String[] {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};

            Field mDelegate = DatePicker.class
                    .getDeclaredField("mDelegate");
            mDelegate.setAccessible(true);
            Object delegate = mDelegate.get(this);

            // getDeclaredField only finds fields declared by the delegate's own runtime class, not
            // by its superclasses.
            Field fieldFieldName = delegate.getClass()
                    .getDeclaredField("mMonthSpinner");

            Field fieldShortMonth = delegate.getClass()
                    .getDeclaredField("mShortMonths");

            fieldFieldName.setAccessible(true);
            fieldShortMonth.setAccessible(true);

            View monthPicker = (View) fieldFieldName.get(delegate);
            if (monthPicker != null) {
                ((NumberPicker) monthPicker).setDisplayedValues(numberMonths);
                ((NumberPicker) monthPicker).setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return String.format("%02d", value);
                    }
                });
            }
            // Written even when the month spinner is null.
            fieldShortMonth.set(delegate, numberMonths);

        } catch (NoSuchFieldException | IllegalAccessException e) {
            return;
        }
    }

    private void removeDaySpinnerApi22() {
        // Same catch rule as replaceMonthWithNumberApi22: other exceptions reach the caller.
        try {
            Field mDelegate = DatePicker.class
                    .getDeclaredField("mDelegate");
            mDelegate.setAccessible(true);
            Object delegate = mDelegate.get(this);

            Field fieldFieldName = delegate.getClass()
                    .getDeclaredField("mDaySpinner");
            fieldFieldName.setAccessible(true);
            View daySpinner = (View) fieldFieldName.get(delegate);

            if (daySpinner != null) {
                daySpinner.setVisibility(View.GONE);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return;
        }
    }
}
