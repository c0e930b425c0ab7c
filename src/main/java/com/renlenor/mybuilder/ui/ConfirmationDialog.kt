package com.renlenor.mybuilder.ui

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.data.managers.LocalizationManager

/**
 * Confirmation dialogs; each is returned unshown.
 */
object ConfirmationDialog {

    /**
     * Asks whether to go on over cellular data: positive uses it, negative cancels.
     */
    @JvmStatic
    fun confirmCellularData(context: Context, listener: DialogInterface.OnClickListener): AlertDialog =
            AlertDialog.Builder(context)
                    .setTitle(text(context, R.string.cellular_data_title))
                    .setMessage(text(context, R.string.cellular_data_confirm))
                    .setPositiveButton(text(context, R.string.cellular_data_use), listener)
                    .setNegativeButton(text(context, R.string.dialog_cancel), listener)
                    .create()

    /**
     * Tells that cellular data use is off: positive closes, negative opens the settings.
     */
    @JvmStatic
    fun useCellularDataDisabled(context: Context, listener: DialogInterface.OnClickListener): AlertDialog =
            AlertDialog.Builder(context)
                    .setTitle(text(context, R.string.cellular_data_title))
                    .setMessage(text(context, R.string.cellular_data_disabled))
                    .setPositiveButton(text(context, R.string.okay), listener)
                    .setNegativeButton(text(context, R.string.dialog_settings), listener)
                    .create()

    /**
     * Shows the server's message about an address that samples cannot be shipped to.
     */
    @JvmStatic
    fun cantShipToAddress(context: Context, message: String?): AlertDialog =
            AlertDialog.Builder(context)
                    .setTitle(text(context, R.string.cant_ship_title))
                    .setMessage(message)
                    .setPositiveButton(text(context, R.string.okay), null)
                    .create()

    private fun text(context: Context, id: Int) = LocalizationManager.translate(context.getString(id))
}
