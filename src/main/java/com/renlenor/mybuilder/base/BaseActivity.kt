package com.renlenor.mybuilder.base

import androidx.appcompat.app.AppCompatActivity

import com.renlenor.mybuilder.R

/**
 * A screen that slides out to the right when it finishes.
 */
open class BaseActivity : AppCompatActivity() {

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }
}
