package com.renlenor.mybuilder.base

import androidx.appcompat.app.AppCompatActivity

/**
 * A screen without BaseActivity's slide-out transition.
 */
open class BaseActivityNoAnimation : AppCompatActivity()
