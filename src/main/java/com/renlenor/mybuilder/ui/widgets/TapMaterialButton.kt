package com.renlenor.mybuilder.ui.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet

import com.google.android.material.button.MaterialButton

/**
 * A material button whose background is tinted with setColor.
 */
class TapMaterialButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : MaterialButton(context, attrs) {

    /**
     * Tints the background with a colour string such as "#929292"; parseColor throws on an
     * unparsable one.
     */
    fun setColor(color: String) {
        backgroundTintList = ColorStateList.valueOf(Color.parseColor(color))
    }
}
