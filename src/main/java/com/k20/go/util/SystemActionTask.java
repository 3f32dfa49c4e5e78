/*
 * Runs one argument-less browser action, chosen by a command code, against the given WebView or
 * the activity. create captures the activity, the code and the WebView. run switches on the code
 * to clear WebView data, cookies or stored records, save a screenshot, go back, or create a
 * shortcut to the page. Unknown codes do nothing.
 */
package com.k20.go.util;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.k20.go.MainActivity;
import com.k20.go.app.MyApp;
import com.k20.go.command.DataStore;

public class SystemActionTask implements Runnable {

    private final String command;
    private final WebView webView;
    private final MainActivity activity;

    private SystemActionTask(MainActivity activity, String command, WebView webView) {
        this.command = command;
        this.webView = webView;
        this.activity = activity;
    }

    public static Runnable create(MainActivity activity, String command, WebView webView) {
        return new SystemActionTask(activity, command, webView);
    }

    @Override
    public void run() {
        switch (command) {
            case "1":
                // true also clears the disk cache; the back/forward list and find-in-page
                // highlights are cleared too.
                webView.clearCache(true);
                webView.clearHistory();
                webView.clearMatches();
                break;
            case "2":
                webView.clearFormData();
                break;
            case "3":
                // createInstance must come before sync, which pushes the removed cookies to
                // storage.
                CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(webView.getContext());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.removeSessionCookie();
                cookieManager.removeAllCookie();
                cookieSyncManager.sync();
                break;
            case "11":
                DataStore.clearHistory();
                break;
            case "12":
                DataStore.clearFavorites();
                break;
            case "21":
                // Removes DataStore entries whose keys start with "txt::".
                DataStore.deleteByPrefix("txt::");
                break;
            case "89":
                AppUtils.showToast(Settings.get("lang_7"));
                AppUtils.saveScreenshot(webView);
                break;
            case "92":
                activity.onBackKey();
                break;
            case "95":
                // The icon comes from the activity's current tab, while the URL and title come
                // from webView.
                AppUtils.createShortcut(MyApp.getAppContext(), webView.getUrl(), webView.getTitle(),activity.currentTab.favicon);
                break;
            default:
                break;
        }
    }
}
