package com.evlabex.ecom.ui

import android.content.Context
import android.util.AttributeSet
import com.evlabex.ecom.card.ui.widgets.DisabledSelectionEditText

/**
 * The SDK's text field: a TextInputEditText whose mShowDrawable comes from the WDEditText showIcon
 * attribute (see DisabledSelectionEditText).
 */
class WDEditText : DisabledSelectionEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
}
