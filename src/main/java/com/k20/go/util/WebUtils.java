/*
 * Static helpers that turn browser data into JSON for pages, plus sharing, Wi-Fi detection, MD5
 * hex digests and text lookup. historyToJson writes an array of {id, u, n, t} objects. tabsToJson
 * reuses it by wrapping each tab as a HistoryItem stamped with the current time, so tab JSON and
 * history JSON have the same shape. settingsToJson writes {k, v} pairs from DataStore. resolveText
 * uses the same colon rule as SettingTask: keys with a colon after the first character come from
 * DataStore, and others come from Settings.
 */
package com.k20.go.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.JsonWriter;

import com.k20.go.app.MyApp;
import com.k20.go.browser.BrowserFragment;
import com.k20.go.command.DataStore;
import com.k20.go.data.HistoryItem;
import com.k20.go.data.KeyValue;
import com.k20.go.widget.MyWebView;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WebUtils {
    public static boolean hasScheme(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        // Returns true only when MyApp.baseUrl starts at index 1 to 9. A match at index 0, a later
        // match or no match gives false.
        int index = s.indexOf(MyApp.baseUrl);
        if (index > 0 && index < 10) {
            return true;
        }
        return false;
    }

    public static String resolveText(String key, String defValue) {
        if (key.indexOf(":") > 0) {
            // defValue is ignored on this path.
            return DataStore.getValue(key);
        } else {
            return Settings.getString(key, defValue);
        }
    }

    private static String formatDate(Date d, String pattern) {
        String retval = "";
        try {
            // A null date gives "", and an invalid pattern is caught and also gives "".
            retval = d == null ? "" : new SimpleDateFormat(pattern).format(d);
        } catch (Exception e) {
        }
        return retval;
    }

    //历史记录
    public static String historyToJson(List<HistoryItem> historyItems) {
        StringWriter out = new StringWriter();
        JsonWriter jw = new JsonWriter(out);
        try {
            jw.beginArray();
            for (HistoryItem item : historyItems) {
                jw.beginObject();
                jw.name("id").value(item.id);
                jw.name("u").value(item.url);
                // Missing titles are replaced with the text of the "lang_4" setting.
                if (item.title != null) {
                    jw.name("n").value(item.title);
                } else {
                    jw.name("n").value(Settings.get("lang_4"));
                }
                jw.name("t").value(formatDate(item.visitTime, "yyyy-MM-dd HH:mm:ss"));
                jw.endObject();
            }
            jw.endArray();
            // On an exception the error is only logged, and whatever text was already written is
            // returned.
            jw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out.toString();
    }

    public static void share(Activity ctx, String title, String url) {
        try {
            // The url is URL-encoded before it is appended to the DataStore "txt:url:share"
            // prefix; for example, "a b" becomes "a+b".
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The shared text is the title in 《》 brackets, a full-width comma, then the prefix and the
        // encoded url.
        intent.putExtra(Intent.EXTRA_TEXT, "《" + title + "》，" + DataStore.getValueOrDefault("txt:url:share", "") + url);
        intent.setType("text/plain");
        ctx.startActivity(Intent.createChooser(intent, Settings.get("lang_16")));
    }
    //网络是否为WIFI
    public static boolean isWifiConnected(){
        boolean isWifiConnect = false;
        ConnectivityManager cm = (ConnectivityManager)MyApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfo = cm.getActiveNetworkInfo();
        if(nwInfo != null) {
            // Returns false when no network is active.
            isWifiConnect = nwInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return isWifiConnect;
    }
    //md5摘要
    public static String md5(String string){
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] btInput = string.getBytes("UTF-8");
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得摘要
            byte[] md = mdInst.digest();
            // 把摘要转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            // An MD5 digest is 16 bytes, which fills all 32 chars. Each byte writes its high
            // nibble, then its low nibble, so 0x3f gives "3f"; & 0xf drops sign bits for negative
            // bytes.
            for (int i = 0; i < 16; i++) {
                byte byte0 = md[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    public static String settingsToJson(String ref,String type) {
        // "1".equals(type) turns type into a boolean, and null or any other value means false.
        List<KeyValue> configs = DataStore.listEntries(ref, "1".equals(type));
        StringWriter out = new StringWriter();
        JsonWriter jw = new JsonWriter(out);
        try {
            jw.beginArray();
            for (KeyValue item : configs) {
                jw.beginObject();
                jw.name("k").value(item.key);
                // A null value leaves out "v" entirely instead of writing null.
                if (item.value != null) {
                    jw.name("v").value(item.value);
                }
                jw.endObject();
            }
            jw.endArray();
            jw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out.toString();
    }
    //标签页
    public static String tabsToJson(List<BrowserFragment> tabs) {
        String s = "";
        // A null or empty tab list returns "" rather than "[]".
        if (tabs != null && tabs.size() > 0) {
            List<HistoryItem> list = new ArrayList<>();
            for (int i = 0; i < tabs.size(); i++) {
                MyWebView w = tabs.get(i).getWebView();
                HistoryItem item = new HistoryItem();
                // The id is the fragment's hashCode, not a stored identifier.
                item.id = tabs.get(i).hashCode();
                item.url = w.getUrl();
                item.title = w.getTitle();
                item.visitTime = new Date(System.currentTimeMillis());
                list.add(item);
            }
            s = historyToJson(list);
        }
        return s;
    }
}
