/*
 * A text view that takes the theme manager's accent colour when it is constructed.
 */
package com.renlenor.mybuilder.ui.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.renlenor.mybuilder.data.managers.ThemeManager

/**
 * A text in the theme's accent colour.
 */
class AccentedText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        // The colour is parsed only here, so later theme changes leave this view as it is, and an
        // unparsable string throws.
        setTextColor(Color.parseColor(ThemeManager.ACCENT_COLOR()))
    }
}
