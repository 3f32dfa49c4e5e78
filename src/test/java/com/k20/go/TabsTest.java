/*
 * Drives the activity's tab list with numbered commands: 98 opens a tab, 301 lists tabs as JSON,
 * 302 switches and 303 closes by the id the list gives out, which is the fragment's hashCode. The
 * back key first goes back in page history, then closes an extra tab, and only on the last tab
 * asks for a second press within a time window before finishing. The popup test reaches the tab
 * dialog's own web view through its JavaScript bridge and checks that hiding, reshowing, opening a
 * tab from it, replacing it and closeAllTabs each show or dismiss the dialog.
 */
package com.k20.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.k20.go.app.K20EXT;
import com.k20.go.app.MyApp;
import com.k20.go.browser.BrowserFragment;
import com.k20.go.widget.TabDialogs;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TabsTest extends BrowserTest {

    private void back() {
        // Sends only the key-down event, then idles so any posted work finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void tabsOpenSwitchCloseAndListAsJson() throws Exception {
        BrowserFragment home = main.currentTab;
        cmd("98", "http://second.example/");
        assertEquals(2, main.tabs.size());
        assertEquals("http://second.example/", loaded());

        // Opens the tab popup at this URL before the list is read.
        cmd("999", "tabs::1::http://app.example:81/tabs");
        JSONArray list = new JSONArray(cmd("301"));
        assertEquals(2, list.length());
        // Entries come in opening order, so index 0 is the start tab on the base URL.
        assertEquals(MyApp.baseUrl, list.getJSONObject(0).getString("u"));
        assertEquals(String.valueOf(home.hashCode()), list.getJSONObject(0).getString("id"));

        cmd("302", String.valueOf(home.hashCode()));
        assertSame(home, main.currentTab);

        cmd("303", String.valueOf(home.hashCode()));
        // Closing the current tab leaves the one opened after it as current.
        assertEquals(1, main.tabs.size());
        assertEquals("http://second.example/", main.currentTab.getWebView().getUrl());
        assertEquals(1, new JSONArray(cmd("301")).length());

        cmd("303", String.valueOf(main.currentTab.hashCode()));
        // Closing the only remaining tab finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void closingATabShowsTheLastOneOpened() {
        BrowserFragment home = main.currentTab;
        cmd("98", "http://b.example/");
        cmd("98", "http://c.example/");
        BrowserFragment last = main.currentTab;
        cmd("302", String.valueOf(home.hashCode()));
        cmd("303", String.valueOf(home.hashCode()));
        // After closing the shown tab, the tab opened last is shown, not the first one left in the
        // list.
        assertSame(last, main.currentTab);
        assertTrue(main.currentTab.isVisible());
        assertFalse(main.tabs.get(0).isVisible());
        // An id that matches no tab is ignored and the tab count stays at 2.
        cmd("303", "no-such-tab");
        assertEquals(2, main.tabs.size());
    }

    @Test
    public void backGoesBackThenClosesTabThenNeedsTwoPresses() throws Exception {
        page().setCanGoBack(true);
        back();
        // While the page can go back, the back key goes back in history and does nothing else.
        assertEquals(1, page().getGoBackInvocations());

        page().setCanGoBack(false);
        BrowserFragment home = main.currentTab;
        cmd("98", "http://second.example/");
        // With no history, back closes the extra tab and returns to the start tab.
        back();
        assertEquals(1, main.tabs.size());
        assertSame(home, main.currentTab);

        set("lang_2", "Press again to exit");
        // The 2.1 s sleeps make sure each press lands outside the window opened by any earlier
        // press, so it counts as a first press.
        Thread.sleep(2100);
        back();
        assertFalse(main.isFinishing());
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100);
        // After another 2.1 s the window has run out, so this press only warns again.
        back();
        assertFalse(main.isFinishing());
        // A second press right away falls inside the window and finishes the activity.
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void popupTabsShowHideAndDismiss() {
        cmd("999", "tabs::1::http://app.example:81/tabs");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        WebView popup = (WebView) shadowOf(dialog).getView();
        assertEquals("http://app.example:81/tabs", shadowOf(popup).getLastLoadedUrl());
        // The popup's web view has its own bridge, so commands can come from the popup as well as
        // the main page.
        K20EXT popupBridge = (K20EXT) shadowOf(popup).getJavascriptInterface(MyApp.bridgeName);

        // Flag 0 hides the dialog; flag 1 with "-" shows it again without loading a URL and calls
        // K20_onResume in its page instead.
        popupBridge.cmd("999", "tabs::0::-");
        idle();
        assertFalse(dialog.isShowing());
        popupBridge.cmd("999", "tabs::1::-");
        idle();
        assertTrue(dialog.isShowing());
        assertEquals("javascript:K20_onResume();", shadowOf(popup).getLastLoadedUrl());

        // Opening a tab from inside the popup also dismisses it.
        popupBridge.cmd("98", "http://opened.example/");
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(2, main.tabs.size());

        cmd("999", "tabs::1::-");
        cmd("303", "-");
        // Asking for the popup with a URL again dismisses the old dialog, destroys its web view
        // and shows a new dialog.
        cmd("999", "tabs::1::http://app.example:81/tabs");
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(popup).wasDestroyCalled());
        AlertDialog fresh = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(fresh.isShowing());
        // closeAllTabs also dismisses the dialog that is showing.
        TabDialogs.closeAllTabs();
        assertFalse(fresh.isShowing());
    }
}
