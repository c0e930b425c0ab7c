package com.renlenor.mybuilder.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Lays item views out in rows, starting a new row when the next item does not fit the measured
 * width, so items are added once the layout has been measured.
 */
class MultiLineLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private var rowWidth = 0

    init {
        orientation = VERTICAL
    }

    fun addItemView(view: TextView) {
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams
        val itemWidth = view.measuredWidth + (params?.leftMargin ?: 0) + (params?.rightMargin ?: 0)
        var row = getChildAt(childCount - 1) as LinearLayout?
        if (row == null || rowWidth > 0 && rowWidth + itemWidth > measuredWidth - paddingLeft - paddingRight) {
            row = LinearLayout(context)
            addView(row)
            rowWidth = 0
        }
        row.addView(view)
        rowWidth += itemWidth
    }
}
