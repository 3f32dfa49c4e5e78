/*
 * Turns a command code and its string argument into one browser action, run later as a Runnable.
 * create wraps the values in an immutable task, and run switches on the code. Each case either
 * calls a DataStore, Settings, WebUtils or AppUtils helper, or acts on the activity's current tab,
 * its tab list and the tab dialogs. Several arguments pack positional fields joined by "::". Codes
 * that are not listed fall to the default case and do nothing.
 */
package com.k20.go.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.webkit.WebView;

import com.k20.go.MainActivity;
import com.k20.go.app.MyApp;
import com.k20.go.browser.BrowserFragment;
import com.k20.go.command.DataStore;
import com.k20.go.widget.TabDialogs;

public class CommandTask implements Runnable {

    private final WebView webView;
    private final MainActivity activity;
    /**
     * A numeric code held as a string and matched exactly in run.
     */
    private final String command;
    private final String argument;

    private CommandTask(MainActivity activity, WebView webView, String command, String argument) {
        this.webView = webView;
        this.activity = activity;
        this.command = command;
        this.argument = argument;
    }

    /**
     * Returns the task typed as a Runnable; nothing happens until run is called.
     */
    public static Runnable create(MainActivity activity, WebView webView, String command, String argument) {
        return new CommandTask(activity, webView, command, argument);
    }

    @Override
    public void run() {
        switch (command) {
            case "13":
                DataStore.deleteHistory(argument);
                break;
            case "14":
                DataStore.deleteFavorite(argument);
                break;
            case "31":
                // The argument is "title::url", so "Home::a/b" shares title "Home" and url "a/b".
                // Extra fields are ignored, and fewer than two fields skip the share.
                String[] arrShare = argument.split("::");
                if (arrShare != null && arrShare.length >= 2) {
                    WebUtils.share(activity, arrShare[0], arrShare[1]);
                }
                break;
            case "82":
                // The argument is "title::url" with an optional third "::iconUrl". The url is
                // recorded in Settings before the shortcut is created, so a later request for the
                // same url is ignored.
                final String[] arrs = argument.split("::");
                if (arrs != null && arrs.length >= 2) {
                    if (!Settings.isShortcut(arrs[1])) {
                        Settings.addShortcut(arrs[1]);
                        if(arrs.length>=3){
                            if(arrs[2]!=null) {
                            // With an icon URL, the shortcut is created only when the Downloader
                            // reports back. On success it uses the decoded file; on error it has
                            // no icon.
                            new Downloader().download(arrs[2], new Downloader.DownloadListener() {
                                @Override
                                public void onError() {
                                    AppUtils.createShortcut(MyApp.getAppContext(), arrs[1], arrs[0],null);
                                }
                                @Override
                                public void onSuccess(String path) {
                                    AppUtils.createShortcut(MyApp.getAppContext(), arrs[1], arrs[0],BitmapFactory.decodeFile(path));
                                }
                            });
                            }else{
                                AppUtils.createShortcut(MyApp.getAppContext(), arrs[1], arrs[0],null);
                            }
                        }else{
                            AppUtils.createShortcut(MyApp.getAppContext(), arrs[1], arrs[0],null);
                        }
                    }
                }
                break;
            case "90":
                // Loading stops before the user agent changes, and the reload then fetches the
                // page again with the new string.
                activity.currentTab.getWebView().stopLoading();
                activity.currentTab.getWebView().getSettings().setUserAgentString(argument);
                activity.currentTab.getWebView().reload();
                break;
            case "91":
                activity.currentTab.getWebView().stopLoading();
                activity.currentTab.getWebView().getSettings().setDefaultTextEncodingName(argument);
                activity.currentTab.getWebView().reload();
                break;
            case "93":
                try {
                    Intent i = new Intent();
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    i.setComponent(new ComponentName("com.k20.rvm", "com.k20.rvm.MainActivity"));
                    activity.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // When no activity matches the explicit component, the current tab runs the
                    // script text stored in DataStore under this key, or "" when that key is
                    // absent.
                    activity.currentTab.getWebView().loadUrl("javascript:" + DataStore.getValueOrDefault("txt:addin:alert:11", ""));
                }
                break;
            case "94":
                AppUtils.copyToClipboard(activity.getApplication(), argument);
                break;
            case "97":
                new SystemDownload().download(activity.getApplicationContext(), argument);
                break;
            case "98":
                // The tab dialog is dismissed before the tab opens, so it is not left over the new
                // page.
                TabDialogs.dismissTabs();
                activity.openTab(argument);
                break;
            case "99":
                AppUtils.showToast(argument);
                break;
            case "302":
                TabDialogs.dismissTabs();
                // The argument identifies a tab for findTab; if no tab matches, nothing is shown.
                BrowserFragment fg = activity.findTab(argument);
                if (fg != null) {
                    activity.showTab(fg);
                }
                break;
            case "303":
                BrowserFragment bf = activity.findTab(argument);
                // forceNewTabs is set even when no tab matches the argument.
                TabDialogs.forceNewTabs = true;
                if (bf != null) {
                    activity.closeTab(bf);
                    // After a close, the last tab in the list is shown and the cached tabs JSON is
                    // rebuilt. Closing the only tab finishes the activity.
                    if (activity.tabs.size() > 0) {
                        activity.showTab(activity.tabs.get(activity.tabs.size() - 1));
                        activity.tabsJson = WebUtils.tabsToJson(activity.tabs);
                    } else {
                        activity.finish();
                    }
                }
                break;
            case "312":
                activity.currentTab.getWebView().loadUrl(argument);
                break;
            case "999":
                // The argument is "name::a::b" and needs at least three fields. When the name is
                // "tabs", tabsJson is rebuilt before the dialog opens.
                String[] oArrs = argument.split("::");
                if(oArrs.length>=3){
                    if("tabs".equals(oArrs[0])){
                        activity.tabsJson= WebUtils.tabsToJson(activity.tabs);
                    }
                    TabDialogs.openTab(activity, oArrs[0],oArrs[1],oArrs[2]);
                }
                break;
            default:
                break;
        }
    }
}
