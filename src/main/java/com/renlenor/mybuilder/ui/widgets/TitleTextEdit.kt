package com.renlenor.mybuilder.ui.widgets

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

/**
 * The edit field of the address forms; its hint serves as the field title.
 */
class TitleTextEdit @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs)
