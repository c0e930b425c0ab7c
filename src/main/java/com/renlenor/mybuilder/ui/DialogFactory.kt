package com.renlenor.mybuilder.ui

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import com.renlenor.mybuilder.R
import com.renlenor.mybuilder.data.managers.LocalizationManager

/**
 * Photo choice dialogs; each is returned unshown and needs a non-null context.
 */
object DialogFactory {

    /**
     * Positive takes a photo, neutral uploads one from the gallery, negative cancels.
     */
    @JvmStatic
    fun showTakeOrUploadPhoto(context: Context?, listener: DialogInterface.OnClickListener): AlertDialog =
            AlertDialog.Builder(context!!)
                    .setTitle(text(context, R.string.photo_title))
                    .setPositiveButton(text(context, R.string.photo_take), listener)
                    .setNeutralButton(text(context, R.string.photo_upload), listener)
                    .setNegativeButton(text(context, R.string.dialog_cancel), listener)
                    .create()

    /**
     * Positive chooses a new photo, neutral deletes the current one, negative cancels.
     */
    @JvmStatic
    fun showChooseOrDeletePhoto(context: Context?, listener: DialogInterface.OnClickListener): AlertDialog =
            AlertDialog.Builder(context!!)
                    .setTitle(text(context, R.string.photo_title))
                    .setPositiveButton(text(context, R.string.photo_choose), listener)
                    .setNeutralButton(text(context, R.string.photo_delete), listener)
                    .setNegativeButton(text(context, R.string.dialog_cancel), listener)
                    .create()

    private fun text(context: Context, id: Int) = LocalizationManager.translate(context.getString(id))
}
