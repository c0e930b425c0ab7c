package com.renlenor.mybuilder.base

import android.graphics.Color
import android.view.View

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.data.managers.LocalizationManager
import com.renlenor.mybuilder.data.managers.ThemeManager
import com.renlenor.mybuilder.utils.ErrorType

open class BaseFragment : Fragment() {

    /**
     * Makes the view's toolbar (id toolbar), if it has one, the activity's action bar with this
     * title and colours; a non-zero icon shows as the up button, whose taps reach the activity as
     * android.R.id.home.
     */
    fun updateMenu(view: View, title: String = "", @DrawableRes icon: Int = 0,
                   backgroundColor: Int = Color.parseColor(ThemeManager.HEADER_BACKGROUND()),
                   textColor: Int = Color.parseColor(ThemeManager.TITLE_TEXT())) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar) ?: return
        toolbar.setBackgroundColor(backgroundColor)
        toolbar.setTitleTextColor(textColor)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).supportActionBar?.apply {
            this.title = title
            if (icon != 0) {
                setDisplayHomeAsUpEnabled(true)
                setHomeAsUpIndicator(icon)
            }
        }
    }

    /**
     * Lets the fragment handle Back; true when it did.
     */
    open fun onBackPressed(): Boolean = false

    /** The fragment's view; fragment 1.0.0 has no requireView() of its own. */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    fun showError(error: ErrorType) {
        AlertDialog.Builder(requireContext())
            .setTitle(LocalizationManager.translate(getString(R.string.error)))
            .setMessage(error.message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
