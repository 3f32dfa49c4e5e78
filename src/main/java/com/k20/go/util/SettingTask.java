/*
 * Applies one setting change as a Runnable: it stores the value, then refreshes whatever in the
 * browser depends on that key. Keys with a colon after the first character go to DataStore, and
 * all others go to Settings. The key's prefix then chooses the follow-up work: clearing
 * DataStore's pattern cache, rebuilding the toolbar, updating WebView settings on open tabs, or
 * reapplying the theme. The prefix checks are independent, so one key can trigger more than one of
 * them.
 */
package com.k20.go.util;

import android.view.View;
import android.webkit.WebSettings;

import com.k20.go.MainActivity;
import com.k20.go.command.DataStore;

public class SettingTask implements Runnable {

    private final String command;
    private final String argument;
    private final MainActivity activity;

    private SettingTask(String cmd, String argument, MainActivity activity) {
        this.command = cmd;
        this.argument = argument;
        this.activity = activity;
    }

    public static Runnable create(String command, String argument, MainActivity activity) {
        return new SettingTask(command, argument, activity);
    }

    @Override
    public final void run() {
        // indexOf > 0 requires a colon that is not the first character. "txt:expr:a" goes to
        // DataStore, while "sys_ua" goes to Settings.
        if (command.indexOf(":") > 0) {
            DataStore.setValue(command, argument);
        } else {
            Settings.put(command, argument);
            // While sys_close_filter is "0" or unset, every change routed to Settings also clears
            // the current tab's cache.
            if (Settings.getString("sys_close_filter","0").equals("0")) {
                //刷新缓存
                activity.currentTab.getWebView().clearCache(true);
            }
        }
        // Only keys beginning with "txt:expr:" clear the cached patterns.
        if (command.indexOf("txt:expr:") == 0) {
            DataStore.patternCache.clear();
        }
        //自定义工具栏
        if (command.startsWith("txt_tool")) {
            activity.updateToolbarButtons();
        }
        if (command.startsWith("sys_") || command.startsWith("set:btn:")) {
            // This is a prefix test, so any key starting with "sys_ua" pushes the stored "sys_ua"
            // value to every open tab.
            if (command.startsWith("sys_ua")) {
                for (int i = 0; i < activity.tabs.size(); i++) {
                    activity.tabs.get(i).getWebView().getSettings().setUserAgentString(Settings.get("sys_ua"));
                }
            } else {
                switch (command) {
                    case "sys_menu_left"://设置左手模式更改布局
                        activity.placeMenuButton();
                        break;
                    case "sys_fullscreen":
                        AppUtils.setFullScreen(activity, Settings.isFullscreen());
                        break;
                    case "sys_night_mode"://颜色模式
                        // A value of "1" shows contentFrame and any other value hides it. The
                        // popup is dismissed in both cases.
                        if ("1".equals(Settings.get("sys_night_mode"))) {
                            activity.contentFrame.setVisibility(View.VISIBLE);
                            if (activity.popupWindow != null) {
                                activity.popupWindow.dismiss();
                            }
                        } else {
                            activity.contentFrame.setVisibility(View.GONE);
                            if (activity.popupWindow != null) {
                                activity.popupWindow.dismiss();
                            }
                        }
                        break;
                    case "sys_txt_zoom"://字体缩放
                        // Skipped when there is no current tab.
                        if (activity.currentTab != null) {
                            activity.currentTab.getWebView().getSettings().setTextZoom(Settings.getTextZoom());
                            activity.currentTab.getWebView().reload();
                        }
                        break;
                    case "sys_tool_bar":
                        Settings.put(command, argument);
                        activity.updateToolbarButtons();
                        break;
                    case "sys_layout_reset"://布局重算法
                        // Settings.get returns "" when the key is unset, so equals always has a
                        // string. "1" sets SINGLE_COLUMN on all tabs, and any other value sets
                        // NORMAL.
                        boolean shouldReset = Settings.get("sys_layout_reset").equals("1");
                        for (int i = 0; i < activity.tabs.size(); i++) {
                            if (shouldReset) {
                                activity.tabs.get(i).getWebView().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                            } else {
                                activity.tabs.get(i).getWebView().getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                            }
                        }
                        break;
                    case "sys_app_effect":
                        for (int i = 0; i < activity.tabs.size(); i++) {
                            AppUtils.applyColorEffect(activity.tabs.get(i).getWebView());
                        }
                        break;
                    case "sys_hide_btn":
                        activity.refreshToolbarState();
                        break;
                    case "sys_lr_gesture":
                        Settings.put("sys_lr_gesture", argument);
                        break;
                }
            }
        }
        // indexOf == 0 is a prefix test. These keys contain no colon, so they were stored in
        // Settings above.
        if (command.indexOf("app_ui_") == 0) {
            activity.applyTheme();
        }
    }

}
