package com.renlenor.mybuilder.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.data.managers.LocalizationManager
import com.renlenor.mybuilder.utils.Utils

/**
 * Shows a "pull down to refresh" hint over the given view (nothing happens when the view is null
 * or not a ViewGroup).
 */
class AnimationUtils(private val view: View?) {
    private var hint: TextView? = null
    private var animator: ObjectAnimator? = null

    /**
     * Slides the hint down from the top of the view three times, then removes it. Each key gets
     * the hint once: it is remembered in preferences.
     */
    fun animatePullToRefresh(key: String) {
        val group = view as? ViewGroup ?: return
        val prefs = group.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (prefs.getBoolean(key, false)) return
        prefs.edit().putBoolean(key, true).apply()
        clear()

        val label = TextView(group.context).apply {
            text = LocalizationManager.translate(context.getString(R.string.pull_to_refresh_hint))
            setTextColor(Color.WHITE)
            setBackgroundColor(HINT_BACKGROUND)
            gravity = Gravity.CENTER
            val padding = Utils.dpToPx(12)
            setPadding(padding, padding, padding, padding)
        }
        // An overlay child is not laid out by its parent, so it is measured and placed here. The
        // view may not be laid out yet, then the screen width is used.
        val width = if (group.width > 0) group.width else group.resources.displayMetrics.widthPixels
        label.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        label.layout(0, 0, width, label.measuredHeight)
        group.overlay.add(label)
        hint = label

        animator = ObjectAnimator.ofFloat(label, View.TRANSLATION_Y, 0f, Utils.dpToPx(HINT_DISTANCE_DP).toFloat()).apply {
            duration = HINT_DURATION_MS
            repeatCount = 2
            repeatMode = ValueAnimator.RESTART
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    removeHint()
                }
            })
            start()
        }
    }

    /**
     * Stops the animation and removes the hint.
     */
    fun clear() {
        animator?.cancel()
        animator = null
        removeHint()
    }

    private fun removeHint() {
        hint?.let { (view as ViewGroup).overlay.remove(it) }
        hint = null
    }

    companion object {
        private const val PREFS = "pull_to_refresh_hints"
        private const val HINT_DISTANCE_DP = 64
        private const val HINT_DURATION_MS = 900L
        private const val HINT_BACKGROUND = 0xB0000000.toInt()
    }
}
