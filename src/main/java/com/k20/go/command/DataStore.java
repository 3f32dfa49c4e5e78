/*
 * Stores browser history, favourites and string settings in one SQLite database through a shared
 * H5DbHelper. Key-value calls choose the table from the key: keys starting with "txt:" go to txts
 * and all others to sets. History and favourite rows use the URL as key, and each insert first
 * removes rows with that key, so the newest visit has the highest id. Every query closes its
 * QueryResult before returning.
 */
package com.k20.go.command;

import android.text.TextUtils;

import com.k20.go.app.MyApp;
import com.k20.go.data.HistoryItem;
import com.k20.go.data.KeyValue;
import com.k20.go.util.Settings;
import com.k20.go.util.WebUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * @Description: 数据仓库
 */
public class DataStore {
    static H5DbHelper db;

    static {
        // Built from MyApp.getInstance() when this class is first used, so DataStore must not be
        // touched before MyApp.onCreate has run.
        if (db == null) {
            db = new H5DbHelper(MyApp.getInstance());
        }
    }

    /**
     * 从数据库取KV值
     * @param key
     * @return
     */
    public static String getValue(String key){
        // A missing key and a stored empty string both come back as an empty string.
        return getValueOrDefault(key, "");
    }


    private static void clearTable(String table) {
        String script = "DELETE FROM " + table;
        db.execute(script);
    }

    private static void deleteByKey(String table, String key) {

        String script = "DELETE FROM " + table + " WHERE key=?";
        db.execute(script, key);
    }

    private static void insertRecord(String table, String url, String title) {
        if (!TextUtils.isEmpty(url)) {
            long time = new Date().getTime();

            // Deleting by key before inserting keeps one row per URL and moves a revisited URL to
            // the newest id; logo is always stored empty.
            String script = "DELETE FROM " + table + " WHERE key=?";
            db.execute(script, url);
            script = "INSERT INTO " + table + "(key,url,title,logo,logTime) VALUES(?,?,?,?,?)";
            db.execute(script, url, url, title, "", time);
        }
    }

    private static List<HistoryItem> queryRecords(String table, int limit) {


        ArrayList<HistoryItem> result = new ArrayList<>();
        // Newest rows come first because autoincrement ids only grow; a limit of zero or less
        // returns all rows.
        String s = "SELECT * FROM " + table + " ORDER BY id DESC";
        if (limit > 0) {
            s += " LIMIT " + limit;
        }
        QueryResult query = db.query(s);
        while (query.next()) {
            HistoryItem item = new HistoryItem();
            item.id = query.cursor.getInt(query.cursor.getColumnIndex("id"));
            item.url = query.getString("url");
            item.title = query.getString("title");
            item.logo = query.getString("logo");
            item.visitTime = new Date(query.getLong("logTime"));
            result.add(item);
        }
        query.close();
        return result;
    }

    public static HistoryItem findRecordByUrl(String table, String url) {
        HistoryItem result = null;
        if (url != null) {
            String s = "SELECT * FROM " + table + " WHERE url = ?";
            QueryResult query = db.query(s, url);
            // If several rows share the URL, the last one the cursor yields wins; the result is
            // null for a null URL or no match.
            while (query.next()) {
                HistoryItem item = new HistoryItem();
                item.id = query.cursor.getInt(query.cursor.getColumnIndex("id"));
                item.url = query.getString("url");
                item.title = query.getString("title");
                item.logo = query.getString("logo");
                item.visitTime = new Date(query.getLong("logTime"));
                result = item;
            }
            query.close();
        }

        return result;
    }

    public static Map<String, Pattern> patternCache = new HashMap<>();
    /**
     * 获取key对应的正则表达式并缓存
     * @param key
     * @return
     */
    public static Pattern getPattern(String key) {
        try {
            if (patternCache.containsKey(key)) {
                return patternCache.get(key);
            }
            // A missing or empty value falls back to "##". Only patterns that compile are cached,
            // and a cached pattern stays even if setValue later changes the stored regex.
            String regex = getValueOrDefault(key, "##");
            Pattern pattern = Pattern.compile(regex);
            patternCache.put(key, pattern);
            return pattern;
        } catch (Exception ex) {
            ex.printStackTrace();
            return Pattern.compile("##");
        }
    }

    public static void setValue(String key, String val) {

        String table = "sets";
        // indexOf == 0 is a starts-with test: "txt:js2:a" goes to txts, "set:addin:btn:1" to sets.
        if (key.indexOf("txt:") == 0) {
            table = "txts";
        }

        //先删除，再插入
        String sql = "DELETE FROM " + table + " WHERE key=?";
        db.execute(sql, key);
        // An empty value leaves the key deleted, which getValueOrDefault then reports as its
        // default.
        if (val.length() > 0) {
            sql = "INSERT INTO " + table + "(key,val) VALUES(?,?)";
            db.execute(sql, key, val);

        }

    }

    public static void recordHistory(String url, String title) {
        // Nothing is recorded for URLs that WebUtils.hasScheme accepts, or while private mode is
        // on.
        if (!WebUtils.hasScheme(url) && !Settings.isPrivateMode()) {
            deleteHistory(url);
            insertRecord("historys", url, title);
        }
    }

    public static List getHistory() {
        // At most the 100 newest entries, while getFavorites returns every favourite.
        return queryRecords("historys", 100);
    }

    public static void clearHistory() {
        clearTable("historys");
    }

    public static void deleteFavorite(String url) {
        deleteByKey("favorites", url);
    }

    public static void deleteHistory(String url) {
        deleteByKey("historys", url);
    }

    public static void clearFavorites() {
        clearTable("favorites");
    }

    public static List getFavorites() {
        return queryRecords("favorites", 0);
    }

    public static void addFavorite(String url, String title) {
        insertRecord("favorites", url, title);
    }

    /**
     * 列出某个前缀下的条目
     * @param prefix
     * @return
     */
    public static List<KeyValue> listEntries(String prefix, boolean includeValue) {

        String table = "sets";
        if (prefix.indexOf("txt:") == 0) {
            table = "txts";
        }
        ArrayList<KeyValue> entries = new ArrayList<>();
        String s = "SELECT key";
        if (includeValue) {
            s += ",val";
        }
        // LIKE with prefix + "%" matches keys that start with the prefix, in insertion order;
        // setValue re-inserts, so updating a key moves it to the end. An underscore in the prefix
        // matches any single character.
        s += " FROM " + table + " WHERE key like ? ORDER BY `id` ASC";
        QueryResult query = db.query(s, prefix + "%");
        while (query.next()) {

            KeyValue entry = new KeyValue();
            entry.key = query.getString("key");
            if (includeValue) {
                entry.value = query.getString("val");
            }
            entries.add(entry);
        }
        query.close();

        return entries;
    }

    public static void deleteByPrefix(String prefix) {
        String table = "sets";
        if (prefix.indexOf("txt:") == 0) {
            table = "txts";
        }
        String s = "DELETE FROM  " + table + " WHERE key like ?";
        // Uses the same table choice and prefix match as listEntries.
        db.execute(s, prefix + "%");
    }




    /**
     * 从数据库取KV值
     * @param key
     * @param def
     * @return
     */
    public static String getValueOrDefault(String key, String def) {
        String table = "sets";
        if (key.indexOf("txt:") == 0) {
            table = "txts";
        }
        String result = "";
        String s = "SELECT val FROM " + table + " WHERE key=?";
        QueryResult query = db.query(s, key);
        if (query.next()) {
            result = query.getString("val");
        }
        query.close();

        // An empty stored value counts as missing and is replaced by def.
        if (TextUtils.isEmpty(result)) {
            result = def;
        }
        return result;
    }
}
