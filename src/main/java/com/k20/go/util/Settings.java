/*
 * A static wrapper over the private "setting" SharedPreferences file. init must run before any
 * other method, because every accessor reads prefs. Values are stored as strings, boolean flags
 * use "1" for on, and getString treats a stored empty string as missing.
 */
package com.k20.go.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.k20.go.app.MyApp;

import java.util.HashSet;
import java.util.Set;

public class Settings {

    public static String userAgent;
    public static UrlFilter urlFilter;
    static SharedPreferences prefs;

    public static void init() {
        // MODE_PRIVATE limits the file to this app.
        prefs = MyApp.getInstance().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public static int getTextZoom() {
        // Throws NumberFormatException if the stored value is not numeric.
        return Integer.parseInt(getString("sys_txt_zoom", "100"));
    }

    public static String get(String key) {
        return getString(key, "");
    }

    public static void put(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is saved when put returns.
        editor.commit();
    }

    public static String getString(String key, String defValue) {
        String s = prefs.getString(key, defValue);
        // A key stored as "" with a default of "0" returns "0".
        return s.length() == 0 ? defValue : s;
    }

    public static boolean isPrivateMode() {
        return "1".equals(getString("sys_private_mode", "0"));
    }

    public static boolean isNoImages() {
        return "1".equals(getString("sys_no_img", "0"));
    }

    public static boolean isMenuLeft() {
        return "1".equals(getString("sys_menu_left", "0"));
    }

    public static boolean isHideButtons() {
        return "1".equals(getString("sys_hide_btn", "0"));
    }
    public static boolean isFullscreen() {
        return "1".equals(getString("sys_fullscreen", "0"));
    }
    public static boolean isToolbarShown() {
        return "1".equals(getString("sys_tool_bar", "0"));
    }
    public static boolean isShortcut(String url) {
        // Shortcut URLs are kept as a string set under "shortCut"; the set is null until the first
        // add.
        Set<String> set = prefs.getStringSet("shortCut", null);
        return set != null && set.contains(url);
    }

    public static void addShortcut(String url) {
        Set<String> set = prefs.getStringSet("shortCut", null);
        SharedPreferences.Editor editor = prefs.edit();
        if (set != null) {
            // the set returned by SharedPreferences must not be modified in place
            set = new HashSet<>(set);
            set.add(url);
            editor.putStringSet("shortCut", set);
        } else {
            set = new HashSet<>();
            set.add(url);
            editor.putStringSet("shortCut", set);
        }
        editor.commit();
    }
    public static boolean isPressMenu() {
        // Unlike the other flags, this one defaults to on.
        return "1".equals(getString("sys_press_menu", "1"));
    }
    public static int getColor(String key, String def) {
        String s = getString(key, def);
        // A value longer than three characters, such as "#FF0000", is parsed. "abc" falls back to
        // parsing def.
        return s.length() > 3 ? Color.parseColor(s) : Color.parseColor(def);
    }
}
