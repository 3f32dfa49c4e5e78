/*
 * Checks the data a page reaches through the bridge: browsing history, favourites, stored
 * key/value entries, clearing commands, app facts and helper commands. visit stands in for a page
 * load by loading a URL and then reporting a title through the tab's chrome client; the tests then
 * expect that visit in the history. Commands are sent as numeric codes, with or without a
 * parameter. Answers come back as strings, often JSON arrays of objects with "u" for the URL and
 * "n" for the title.
 */
package com.k20.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;

import com.k20.go.app.MyApp;
import com.k20.go.command.DataStore;
import com.k20.go.util.Settings;
import com.k20.go.util.WebUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DataTest extends BrowserTest {

    private void visit(String url, String title) {
        web().loadUrl(url);
        WebChromeClient chrome = page().getWebChromeClient();
        chrome.onReceivedTitle(web(), title);
    }

    @Test
    public void historyRecordsListsDeletesAndClears() throws Exception {
        visit("http://a.example/", "A");
        visit("http://b.example/", "B");
        visit("http://a.example/", "A again");
        // Three visits over two URLs give two entries. Revisiting a.example replaces its earlier
        // row, keeps it first and takes the newer title "A again".
        JSONArray history = new JSONArray(cmd("101"));
        assertEquals(2, history.length());
        assertEquals("http://a.example/", history.getJSONObject(0).getString("u"));
        assertEquals("A again", history.getJSONObject(0).getString("n"));
        assertEquals("http://a.example/", main.lastUrl);

        // With a parameter, 13 deletes only the matching URL; 11 with no parameter then empties
        // the history.
        cmd("13", "http://a.example/");
        assertEquals(1, new JSONArray(cmd("101")).length());
        cmd("11");
        assertEquals("[]", cmd("101"));
    }

    @Test
    public void historySkipsPrivateModeAndPagesWrappingTheHomeUrl() {
        set("sys_private_mode", "1");
        visit("http://a.example/", "A");
        assertEquals("[]", cmd("101"));
        set("sys_private_mode", "0");
        // A URL made by putting a scheme in front of the home URL must still stay out of history.
        // The hasScheme assertion confirms that this URL counts as having a scheme.
        visit("x:" + MyApp.baseUrl, "Home");
        assertTrue(WebUtils.hasScheme("x:" + MyApp.baseUrl));
        assertEquals("[]", cmd("101"));
    }

    @Test
    public void favouritesListDeleteAndClear() throws Exception {
        DataStore.addFavorite("http://a.example/", "A");
        // A null title is accepted. Code 14 then removes b.example by URL, which leaves only the
        // row titled "A".
        DataStore.addFavorite("http://b.example/", null);
        JSONArray favourites = new JSONArray(cmd("102"));
        assertEquals(2, favourites.length());
        cmd("14", "http://b.example/");
        favourites = new JSONArray(cmd("102"));
        assertEquals(1, favourites.length());
        assertEquals("A", favourites.getJSONObject(0).getString("n"));
        cmd("12");
        assertEquals("[]", cmd("102"));
    }

    @Test
    public void bridgeRoutesOneArgumentShortCodesToSystemActionsAndParamsToCommands() {
        DataStore.addFavorite("http://a.example/", "A");
        // The result depends on how many arguments are passed. 14 with no parameter deletes
        // nothing, and 12 with an empty parameter clears nothing. Only 12 with no parameter clears
        // the favourites. An unknown code answers with an empty string.
        cmd("14");
        cmd("12", "");
        assertEquals(1, DataStore.getFavorites().size());
        cmd("12");
        assertEquals(0, DataStore.getFavorites().size());
        assertEquals("", cmd("999"));
    }

    @Test
    public void storeRoutesKeysWithColonToDatabaseAndOthersToSettings() throws Exception {
        set("set:k", "db");
        set("plain", "pref");
        // Keys that contain a colon go to the database and the rest go to Settings. get with a
        // second argument returns that argument when the key is unset, and storing an empty string
        // reads back as empty.
        assertEquals("db", bridge().get("set:k"));
        assertEquals("db", DataStore.getValue("set:k"));
        assertEquals("pref", Settings.get("plain"));
        assertEquals("fallback", bridge().get("unset", "fallback"));
        set("set:k", "");
        assertEquals("", bridge().get("set:k"));

        set("txt:js2:a.example", "a()");
        set("txt:js2:b.example", "b()");
        // 201 lists stored entries as objects keyed "k". With "1" each row also carries its value
        // "v", and with "0" it does not. Both js2 entries appear, with a.example first.
        JSONArray listed = new JSONArray(cmd("201", "1"));
        assertEquals(2, listed.length());
        assertEquals("txt:js2:a.example", listed.getJSONObject(0).getString("k"));
        assertEquals("a()", listed.getJSONObject(0).getString("v"));
        assertFalse(new JSONArray(cmd("201", "0")).getJSONObject(0).has("v"));

        // 300 counts the button add-ins: zero before the test adds any, and two after it sets two
        // "set:addin:btn:" keys.
        assertEquals("0", cmd("300"));
        set("set:addin:btn:1", "One");
        set("set:addin:btn:2", "Two");
        assertEquals("2", cmd("300"));
    }

    @Test
    public void clearDataCommands() {
        // Each clear code is checked against what it touched. 1 clears the web view's cache and
        // history, 2 its form data and 3 the cookies. 21 drops the "txt::" page copy but keeps
        // other "txt:" keys.
        CookieManager.getInstance().setCookie("http://a.example/", "k=v");
        set("txt::page", "<html>cached page</html>");
        set("txt:other", "kept");
        cmd("1");
        assertTrue(page().wasClearCacheCalled());
        assertTrue(page().wasClearHistoryCalled());
        cmd("2");
        assertTrue(page().wasClearFormDataCalled());
        cmd("3");
        assertFalse(CookieManager.getInstance().hasCookies());
        cmd("21");
        assertEquals("", DataStore.getValue("txt::page"));
        assertEquals("kept", DataStore.getValue("txt:other"));
    }

    @Test
    public void appFactsForPages() {
        assertEquals("0.6.1.20", bridge().app("version"));
        assertEquals("59", bridge().app("builder"));
        assertEquals("20K", bridge().app("code"));
        assertEquals("13", bridge().app("addin"));
        assertEquals("2", bridge().app("os"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), bridge().app("sdk"));
        // The udid must be 36 characters long and the same on repeated calls. "url" follows the
        // last visit, and an unknown name gives an empty string.
        String udid = bridge().app("udid");
        assertEquals(36, udid.length());
        assertEquals(udid, bridge().app("udid"));
        assertEquals(web().getSettings().getUserAgentString(), bridge().app("ua"));
        visit("http://a.example/", "A");
        assertEquals("http://a.example/", bridge().app("url"));
        assertEquals("", bridge().app("unknown"));
    }

    @Test
    public void helperCommandsForPages() {
        // 88 returns the host of a URL without its path or query. 96 returns the lowercase hex MD5
        // of its input, here the standard digest of "abc".
        assertEquals("a.example", cmd("88", "http://a.example/x?y=1"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", cmd("96", "abc"));
        cmd("94", "copied");
        assertEquals("copied", clipboardText());
        cmd("99", "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // canGoBack is set first so the back command (92) has history to use; exactly one goBack
        // call is expected.
        page().setCanGoBack(true);
        cmd("92");
        assertEquals(1, page().getGoBackInvocations());

        // At first 93 starts another app's activity. Once checkActivities makes starts with no
        // matching activity throw, the test expects the stored add-in alert script to load in the
        // page instead.
        cmd("93", "");
        assertEquals(new ComponentName("com.k20.rvm", "com.k20.rvm.MainActivity"),
                shadowOf(main).getNextStartedActivity().getComponent());
        set("txt:addin:alert:11", "alert('install')");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        cmd("93", "");
        assertEquals("javascript:alert('install')", loaded());

        assertNotEquals(true, main.isFinishing());
        // 304 is expected to finish the activity.
        cmd("304");
        assertTrue(main.isFinishing());
    }
}
