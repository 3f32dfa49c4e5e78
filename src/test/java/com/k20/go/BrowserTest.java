/*
 * Gives every test a freshly launched main activity and helpers that act the way a page would.
 * start wipes stored history, favourites, "set:" and "txt:" entries, the pattern cache and the URL
 * filter before it builds the activity, so state from an earlier test does not carry over. launch
 * runs start before each test, and subclasses call it again with other intents. The cmd and set
 * helpers call the bridge object the tab registered, then drain the main looper so any posted work
 * finishes before assertions run.
 */
package com.k20.go;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.k20.go.app.K20EXT;
import com.k20.go.app.MyApp;
import com.k20.go.command.DataStore;
import com.k20.go.util.Settings;
import com.k20.go.widget.MyWebView;
import com.k20.go.widget.TabDialogs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app from its manifest and plays the page's part: the bridge that each tab registers
 * and the clients that it sets. The database and some statics outlive a test, so each starts clean.
 * MainActivity is never destroyed here: its onDestroy ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BrowserTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void launch() {
        start(new Intent(Intent.ACTION_MAIN));
    }

    protected void start(Intent intent) {
        DataStore.clearHistory();
        DataStore.clearFavorites();
        DataStore.deleteByPrefix("set:");
        DataStore.deleteByPrefix("txt:");
        DataStore.patternCache.clear();
        Settings.urlFilter = null;
        // setup() drives create, start and resume; idle then runs the work those callbacks posted,
        // such as the first page load.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        idle();
    }

    @After
    public void releasePopups() {
        TabDialogs.closeAllTabs();
    }

    protected static void idle() {
        // Under Robolectric's paused looper, posted runnables wait until idled; this runs
        // everything that is currently due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected MyWebView web() {
        return main.currentTab.getWebView();
    }

    protected ShadowWebView page() {
        return shadowOf(web());
    }

    protected String loaded() {
        return page().getLastLoadedUrl();
    }

    protected K20EXT bridge() {
        return (K20EXT) page().getJavascriptInterface(MyApp.bridgeName);
    }

    protected String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // getPrimaryClip returns null when nothing was copied, so this throws a
        // NullPointerException in that case.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    protected String cmd(String code) {
        String result = bridge().cmd(code);
        idle();
        return result;
    }

    protected String cmd(String code, String params) {
        String result = bridge().cmd(code, params);
        idle();
        return result;
    }

    protected void set(String path, String value) {
        bridge().set(path, value);
        idle();
    }
}
