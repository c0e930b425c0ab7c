package com.renlenor.mybuilder.base

import com.renlenor.mybuilder.R

/**
 * A screen that slides out to the right when it finishes.
 */
open class BaseActivity : BaseActivityNoAnimation() {

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }
}
