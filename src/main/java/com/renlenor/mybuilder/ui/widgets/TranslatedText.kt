package com.renlenor.mybuilder.ui.widgets

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.renlenor.mybuilder.data.managers.LocalizationManager

/**
 * A text whose text from the layout is translated; text set later is shown as given.
 */
class TranslatedText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        text = LocalizationManager.translate(text.toString())
    }
}
