/*
 * Each getter reads the "theme" SharedPreferences file afresh, so a newly stored colour appears at
 * the next call. Colours go to callers as unparsed strings, except the background, which comes
 * back as an int.
 */
package com.renlenor.mybuilder.data.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.renlenor.mybuilder.App;

/**
 * The app's colours as "#RRGGBB" strings, from the stored theme; unset colours are those of the
 * light theme of a fresh install. The M_ colours are those of the media screens.
 */
public class ThemeManager {

    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences("theme", Context.MODE_PRIVATE);
    }

    private static String color(String key, String defaultColor) {
        return prefs().getString(key, defaultColor);
    }

    public static boolean isDarkTheme() {
        return prefs().getBoolean("dark_theme", false);
    }

    public static String ACCENT_COLOR() {
        return color("accent_color", "#1E88E5");
    }

    public static String HEADER_BACKGROUND() {
        return color("header_background", "#FFFFFF");
    }

    public static String TITLE_TEXT() {
        return color("title_text", "#000000");
    }

    public static String CATEGORY_TEXT() {
        return color("category_text", "#000000");
    }

    public static String TEXT_COLOR() {
        return color("text_color", "#222222");
    }

    public static int BACKGROUND_COLOR_ANDROID() {
        // Color.parseColor throws IllegalArgumentException for a stored value it cannot parse.
        return Color.parseColor(color("background_color", "#FFFFFF"));
    }

    public static String M_ACCENT_COLOR() {
        // Falls back to the stored main accent, then to its default. With no m_accent_color but
        // accent_color "#FF0000" this gives "#FF0000"; with neither stored, it gives "#1E88E5".
        // The header and title colours below chain the same way.
        return color("m_accent_color", ACCENT_COLOR());
    }

    public static String M_HEADER_BACKGROUND() {
        return color("m_header_background", HEADER_BACKGROUND());
    }

    public static String M_TITLE_TEXT() {
        return color("m_title_text", TITLE_TEXT());
    }

    public static String M_APP_BACKGROUND() {
        return color("m_app_background", "#F6F6F7");
    }
}
