/*
 * Decides per request whether a URL should be blocked, using regex patterns read from DataStore
 * when each instance is built and switches read from Settings on every call.
 */
package com.k20.go.util;

import android.webkit.WebView;

import com.k20.go.command.DataStore;

import java.util.regex.Pattern;

/**
 * URL Filter.
 */
public class UrlFilter {

    public static boolean enabled = false;
    static boolean initialized = false;

    public WebView webView = null;

    Pattern srcFilterPattern = DataStore.getPattern("txt:expr:src:filter");
    //Program ad URL exceptn table
    Pattern whitelistPattern = DataStore.getPattern("txt:expr:whitelist");
    Pattern newTabPattern = DataStore.getPattern("txt:expr:newtab");

    public UrlFilter() {
    }

    /**
     * if URL filtered
     */
    public final boolean shouldBlockUrl(String curUrl) {
        boolean shouldIntercept = false;
        if (curUrl.indexOf(".jpg") > 0 || curUrl.indexOf(".png") > 0 || curUrl.indexOf(".gif") > 0) {
            //处理图片，是否加载图片
            if (Settings.isNoImages()) {
                shouldIntercept = true;
            }
            // 过滤开启时，屏蔽含download的图片
            if (curUrl.contains("download") && Settings.getString("sys_close_filter", "0").equals("0")) {
                shouldIntercept = true;
            }
        } else if (Settings.getString("sys_close_filter", "0").equals("1")) {// 不过滤广告图片
        } else if (!whitelistPattern.matcher(curUrl).find() && srcFilterPattern.matcher(curUrl).find()) {// 白名单判断
            // Non-image URLs reach here only while filtering is on, and are blocked when the src
            // filter matches and the whitelist does not, so a whitelist hit wins.
            shouldIntercept = true;
        }
        return shouldIntercept;
    }
}
