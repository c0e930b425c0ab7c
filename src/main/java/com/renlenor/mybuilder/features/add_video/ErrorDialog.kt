/*
 * Shows a dialog with a message supplied at creation, and pressing OK closes the hosting activity.
 * newInstance stores the message in the fragment arguments, and onCreateDialog reads it back when
 * it builds the dialog.
 */
package com.renlenor.mybuilder.features.add_video

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class ErrorDialog : DialogFragment() {

    companion object {
        private const val ARG_MESSAGE = "message"
        @JvmStatic
        fun newInstance(message: String): ErrorDialog {
            val dialog = ErrorDialog()
            val args = Bundle()
            // The message goes into arguments rather than a field, so the fragment manager
            // restores it when it recreates the fragment.
            args.putString(ARG_MESSAGE, message)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(context!!)
                .setMessage(arguments?.getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    activity?.finish()
                }
                .create()
    }
}
