package com.renlenor.mybuilder.data.managers;

import android.content.Context;

import com.renlenor.mybuilder.App;

/**
 * Looks texts up in the stored translations (keyed by the English text); a text with no
 * translation is shown as it is.
 */
public class LocalizationManager {

    public static String translate(String text) {
        return App.getInstance().getSharedPreferences("translations", Context.MODE_PRIVATE).getString(text, text);
    }
}
