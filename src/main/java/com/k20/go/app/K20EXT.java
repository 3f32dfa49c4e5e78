/*
 * Lets page JavaScript call into the app through the methods app, cmd, get and set, which a
 * WebView invokes by name. Calls that only read data return their string at once. Short cmd codes,
 * unmatched two-argument cmd codes and every set call are wrapped in a task and posted to the
 * WebView, and the caller gets an empty string before the task runs. Unmatched codes also return
 * an empty string.
 */
package com.k20.go.app;

import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.k20.go.MainActivity;
import com.k20.go.command.DataStore;
import com.k20.go.util.CommandTask;
import com.k20.go.util.Settings;
import com.k20.go.util.SettingTask;
import com.k20.go.util.SystemActionTask;
import com.k20.go.util.WebUtils;

import java.util.UUID;

public class K20EXT {
    private MainActivity main;
    private WebView webView;

    /**
     * Leaves main and webView null, so any path that reads either of them needs the two-argument
     * constructor.
     */
    public K20EXT(){}
    public K20EXT(MainActivity m, WebView web) {

        main = m;
        webView = web;

    }

    @JavascriptInterface
    public String app(String code) {
        String result =  "";
        switch (code){
            case "version":
                result = "0.6.1.20";
                break;
            case  "builder":
                result = "59";
                break;
            case  "code":
                result = "20K";
                break;
            case  "addin":
                result = "13";
                break;
            case  "os":
                result = "2";
                break;
            case  "sdk":
                result = Build.VERSION.SDK_INT+"";
                break;
            // The id is created lazily: the first call finds nothing stored, saves a random UUID,
            // and later calls return that same stored string.
            case  "udid":
                result = Settings.get("sys_udid");
                if(result.length() == 0){
                    result = UUID.randomUUID().toString();
                    Settings.put("sys_udid",result);
                }
                break;
            case  "ua":
                result = Settings.userAgent;
                break;
            case  "url":
                result = main.lastUrl;
                break;
        }
        return result;
    }

    @JavascriptInterface
    public String cmd(String code) {
        // Codes of one or two characters go to SystemActionTask on the WebView's queue and return
        // an empty string at once; longer codes are matched below.
        if(code.length() < 3)
        {
            webView.post(SystemActionTask.create(main, code, webView));
        }
        else
        {
            switch (code)
            {
                case "300":
                    return DataStore.listEntries("set:addin:btn:", false).size() + "";
                case "101":
                    return WebUtils.historyToJson(DataStore.getHistory());
                case "102":
                    return WebUtils.historyToJson(DataStore.getFavorites());
                case "301":
                    return main.tabsJson;
                case "304":
                    main.finish();
                    break;
            }
        }
        return "";
    }

    @JavascriptInterface
    public String cmd(String code, String params) {
        switch (code)
        {
          case "88":
                Uri uri = Uri.parse(params);
                return uri.getHost();
          case "96":
                return WebUtils.md5(params);
            case "201":
                return WebUtils.settingsToJson( "txt:js2:", params);
        }
        // Any code without a direct answer runs later as a CommandTask, so the caller always gets
        // an empty string back.
        webView.post(CommandTask.create(main, webView, code, params));
        return "";

    }


    @JavascriptInterface
    public String get(String path) {

        return WebUtils.resolveText(path, "");

    }

    @JavascriptInterface
    public String get(String path, String jsCallback) {

        return WebUtils.resolveText(path, jsCallback);

    }

    @JavascriptInterface
    public void set(String path, String val){
        webView.post(SettingTask.create(path, val,main));
    }

}
