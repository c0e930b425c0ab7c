/*
 * Gates an action on mobile data: when on data with the user setting off, it shows a one-time
 * confirmation, later a settings dialog unless cellular use was forced, and otherwise runs done
 * immediately.
 */
package com.renlenor.mybuilder.utils

import android.content.Context
import android.content.DialogInterface
import com.renlenor.mybuilder.data.managers.AppConfigManager
import com.renlenor.mybuilder.data.managers.UserManager
import com.renlenor.mybuilder.ui.ConfirmationDialog

object CellularChecker {

    fun checkCellular(context: Context, done: () -> Unit, onSettingsClicked: () -> Unit) {
        if (Utils.isConnectedToData(context) && !UserManager.isCellularDataEnabled()) {
            if (AppConfigManager.getInstance().showCellularDialog()) {
                // Recorded as viewed before the user answers, so dismissing the dialog still
                // counts.
                AppConfigManager.getInstance().setCellularDialogViewed(true)
                ConfirmationDialog.confirmCellularData(context, DialogInterface.OnClickListener { di, i ->
                    when (i) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            // Only the positive button forces cellular and continues; other
                            // buttons leave done uncalled.
                            AppConfigManager.getInstance().forceCellularData()
                            done.invoke()
                        }
                    }
                }).show()
            } else if (!AppConfigManager.getInstance().userHasForcedCellular()) {
                ConfirmationDialog.useCellularDataDisabled(context, DialogInterface.OnClickListener { di, i ->
                    when (i) {
                        // Here only the negative button acts, and done is never called on this
                        // path.
                        DialogInterface.BUTTON_NEGATIVE -> {
                            onSettingsClicked.invoke()
                        }
                    }
                }).show()
            } else {
                done.invoke()
            }
        } else {
            done.invoke()
        }
    }
}
