/*
 * An image view whose drawable is tinted with the theme's accent colour when it is constructed.
 */
package com.renlenor.mybuilder.ui.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.renlenor.mybuilder.data.managers.ThemeManager

/**
 * An image painted in the theme's accent colour.
 */
class PaintedImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    init {
        // SRC_IN keeps the image's alpha but paints each visible pixel in the accent colour, so
        // only the shape shows.
        setColorFilter(Color.parseColor(ThemeManager.ACCENT_COLOR()), PorterDuff.Mode.SRC_IN)
    }
}
