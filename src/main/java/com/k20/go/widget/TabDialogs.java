/*
 * Keeps named popup tabs, each a WebView shown inside an AlertDialog, in a static map keyed by tab
 * name. openTab builds the WebView and dialog on first use and loads the url, while later calls
 * with the same name only show or hide the existing dialog. The forceNewTabs flag makes the next
 * openTab for "tabs" discard the old entry first, and closeAllTabs releases every entry.
 */
package com.k20.go.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;

import com.k20.go.MainActivity;
import com.k20.go.app.K20EXT;
import com.k20.go.app.MyApp;
import com.k20.go.util.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * New window/pop tabs.
 */
public class TabDialogs {

    private static Map<String, TabEntry> tabEntries = new HashMap<>();

    /**
     * One-shot: openTab resets it as soon as it is used for the "tabs" entry.
     */
    public static boolean forceNewTabs = false;

    /**
     * Hides only the "tabs" dialog; its WebView and map entry are kept for reuse.
     */
    public static void dismissTabs() {
        if (tabEntries.get("tabs") != null)
            tabEntries.get("tabs").dialog.dismiss();
    }

    /**
     * create dialogs.
     *
     * @param tabName tab name
     * @param state   state of dialogs
     * @param url     url
     */
    public static void openTab(MainActivity context, final String tabName, String state, String url) {
        // Intent in newtabs, not reuse tab
        if ("tabs".equals(tabName) && forceNewTabs) {
            forceNewTabs = false;
            TabEntry oldEntry = tabEntries.remove(tabName);
            if (oldEntry != null) {
                oldEntry.release();
            }
        }

        if (!tabEntries.containsKey(tabName)) {
            tabEntries.put(tabName, new TabEntry());
        }

        final TabEntry tabEntry = tabEntries.get(tabName);
        if (tabEntry.dialog == null) {
            if (tabEntry.webView == null) {
                String appCachePath = MyApp.getInstance().getCacheDir().getAbsolutePath();
                String databasePath = MyApp.getInstance().getDir("database", Context.MODE_PRIVATE).getPath();

                WebView webView = new WebView(context);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setSupportZoom(false);
                webView.getSettings().setAppCacheEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                // The bridge is registered under MyApp.bridgeName before the first loadUrl, so
                // scripts on the first page can already reach it.
                webView.addJavascriptInterface(new K20EXT(context, webView), MyApp.bridgeName);
                webView.getSettings().setTextZoom(Settings.getTextZoom());

                webView.getSettings().setAllowFileAccess(true);
                webView.getSettings().setAllowContentAccess(true);
                webView.getSettings().setAppCachePath(appCachePath);
                webView.getSettings().setDatabaseEnabled(true);
                webView.getSettings().setSaveFormData(true);

                webView.getSettings().setBuiltInZoomControls(true);

                //保存数据库
                webView.getSettings().setGeolocationDatabasePath(databasePath);
                webView.getSettings().setGeolocationEnabled(true);
                webView.getSettings().setUseWideViewPort(true);

                tabEntry.webView = webView;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(tabEntry.webView);

            tabEntry.webView.loadUrl(url);

            tabEntry.dialog = builder.show();
        } else {
            // For an existing dialog the url argument is ignored; state "1" calls the page's
            // K20_onResume script and shows the dialog, any other state hides it without
            // destroying the WebView.
            if ("1".equals(state)) {
                tabEntry.webView.loadUrl("javascript:K20_onResume();");
                tabEntry.dialog.show();
            } else {
                tabEntry.dialog.hide();
            }
        }
    }

    /**
     * Releases each entry's dialog and WebView before clearing the map, so the next openTab for
     * any name starts from scratch.
     */
    public static void closeAllTabs() {
        for (TabEntry tabEntry : tabEntries.values()) {
            tabEntry.release();
        }
        tabEntries.clear();
    }

}
