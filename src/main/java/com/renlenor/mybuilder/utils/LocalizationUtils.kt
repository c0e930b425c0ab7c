package com.renlenor.mybuilder.utils

import java.util.Locale

object LocalizationUtils {

    /**
     * Formats milliseconds as minutes and two-digit seconds, e.g. 75000 gives "1:15".
     */
    @JvmStatic
    fun getFormattedTimeMinutesSeconds(millis: Long): String {
        val seconds = millis / 1000
        return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60)
    }
}
