package com.renlenor.mybuilder.features.add_video

import android.view.GestureDetector
import android.view.MotionEvent

/**
 * Checks for single tap in order to decide whether to apply a clicklistener
 */
class SingleTapConfirm : GestureDetector.SimpleOnGestureListener() {
    /**
     * Returning true reports a completed single tap, which lets callers tell taps apart from
     * scrolls or drags.
     */
    override fun onSingleTapUp(event: MotionEvent): Boolean {
        return true
    }
}
