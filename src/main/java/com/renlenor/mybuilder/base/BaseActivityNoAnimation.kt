package com.renlenor.mybuilder.base

import androidx.appcompat.app.AppCompatActivity

/**
 * A screen without BaseActivity's slide-out transition, whose up arrow goes back.
 */
open class BaseActivityNoAnimation : AppCompatActivity() {

    /**
     * Up goes back, as the system back does.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
