/*
 * Exercises touch input on the web view. Long presses open a context menu or toggle the floating
 * button, sideways flings navigate, and scrolling or layout changes hide or show the button.
 * longPress first stores the menu labels, then fakes a hit-test result and calls the registered
 * long-click listener. choose finds the newest list dialog, clicks the row whose label matches and
 * asserts that the dialog closed.
 */
package com.k20.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.k20.go.browser.BrowserFragment;
import com.k20.go.util.Settings;
import com.k20.go.widget.ListDialog;
import com.k20.go.widget.MyWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class GestureTest extends BrowserTest {

    /**
     * Pairs of a setting key and its label. The menu rows show these labels, which lets choose
     * find rows by these strings.
     */
    private static final String[] LABELS = {"lang_19", "Copy", "lang_34", "New tab", "lang_35", "Background",
            "lang_31", "Download", "lang_32", "Copy page", "lang_36", "More"};

    private void longPress(int type, String extra) {
        for (int i = 0; i < LABELS.length; i += 2) {
            set(LABELS[i], LABELS[i + 1]);
        }
        // The hit-test type and extra decide what the long press targets: a link, an image or
        // nothing.
        page().setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        shadowOf(web()).getOnLongClickListener().onLongClick(web());
        idle();
    }

    private void choose(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ListDialog && dialog.isShowing());
        ListView list = dialog.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                // Every row with a matching label is clicked. If no row matches, nothing is
                // clicked and the closing assertion then fails.
                list.performItemClick(null, i, 0);
            }
        }
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void longPressOnLinkOpensContextMenu() {
        BrowserFragment home = main.currentTab;
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.example/");
        // "Background" opens the link in a second tab but keeps the first tab current; "New tab"
        // later switches to the tab it opens.
        choose("Background");
        assertEquals(2, main.tabs.size());
        assertSame(home, main.currentTab);
        assertEquals("http://link.example/", shadowOf(main.tabs.get(1).getWebView()).getLastLoadedUrl());

        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.example/");
        choose("Copy page");
        assertEquals("javascript: K20CPY(\"http://link.example/\");", loaded());
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.example/?q=%22\"");
        choose("Copy page");
        // The link is placed inside a JavaScript string literal. The existing "%22" becomes
        // "%2522" and the raw quote is escaped with a backslash, so the URL cannot end the string
        // early.
        assertEquals("javascript: K20CPY(\"http://link.example/?q=%2522\\\"\");", loaded());
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.example/");
        choose("More");
        assertEquals("javascript: K20ADV(\"http://link.example/\");", loaded());
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.example/");
        choose("Copy");
        assertEquals("http://link.example/", clipboardText());
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.example/");
        choose("New tab");
        assertEquals(3, main.tabs.size());
        assertNotSame(home, main.currentTab);
    }

    @Test
    public void longPressOnImageDownloadsAndOnBlankTogglesButtons() {
        longPress(WebView.HitTestResult.IMAGE_TYPE, "http://img.example/a.png");
        choose("Download");
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // A long press on nothing sets sys_hide_btn to "1" and hides the button; a second long
        // press shows it again.
        longPress(WebView.HitTestResult.UNKNOWN_TYPE, null);
        assertEquals("1", Settings.get("sys_hide_btn"));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.main_jia_rel).getVisibility());
        longPress(WebView.HitTestResult.UNKNOWN_TYPE, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_jia_rel).getVisibility());
    }

    @Test
    public void sidewaysFlingGoesBackOrForward() {
        MyWebView web = web();
        // Down near the left edge at x=10, up near the right edge at screenWidth-10 with a
        // 20-pixel drop; steep drops 800 pixels instead.
        MotionEvent left = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0);
        MotionEvent right = MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, MainActivity.screenWidth - 10, 120, 0);
        MotionEvent steep = MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, MainActivity.screenWidth - 10, 900, 0);
        page().pushEntryToHistory("http://a.example/");
        page().pushEntryToHistory("http://b.example/");
        web.goBack();
        // A right-to-left fling goes forward. The shadow also counts the direct goBack above, so
        // after one left-to-right fling the back count is 2.
        web.onFling(right, left, -1000, 0);
        assertEquals(1, page().getGoForwardInvocations());

        page().setCanGoBack(true);
        web.onFling(left, right, 1000, 0);
        assertEquals(2, page().getGoBackInvocations());
        web.onFling(left, steep, 1000, 0);
        set("sys_lr_gesture", "0");
        // Neither the steep fling nor this fling with sys_lr_gesture set to "0" may navigate, so
        // the back count stays at 2.
        web.onFling(left, right, 1000, 0);
        assertEquals(2, page().getGoBackInvocations());
    }

    @Test
    public void scrollingAndKeyboardShowOrHideFloatingButton() {
        View button = main.findViewById(R.id.main_jia_rel);
        web().scrollTo(0, 200);
        assertEquals(View.INVISIBLE, button.getVisibility());
        web().scrollTo(0, 100);
        assertEquals(View.VISIBLE, button.getVisibility());

        View parent = main.findViewById(R.id.main_parent);
        int height = MainActivity.screenHeight;
        // The full-height layout sets a baseline. Shrinking the parent to half height, as a shown
        // keyboard would, hides the button, and restoring the height shows it again.
        parent.layout(0, 0, MainActivity.screenWidth, height);
        parent.layout(0, 0, MainActivity.screenWidth, height / 2);
        assertEquals(View.INVISIBLE, button.getVisibility());
        parent.layout(0, 0, MainActivity.screenWidth, height);
        assertEquals(View.VISIBLE, button.getVisibility());
    }
}
