/*
 * Opens the popup menu from the floating button, the menu key or the toolbar, and checks the
 * menu's rows and their actions. openMenu clicks a button and returns the list inside the popup's
 * frame. Rows are KeyValue items whose value is the shown title, and click and longPress pick a
 * row by that title.
 */
package com.k20.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.k20.go.app.MyApp;
import com.k20.go.data.KeyValue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MenuTest extends BrowserTest {

    private ListView openMenu(int buttonId) {
        main.findViewById(buttonId).performClick();
        idle();
        assertTrue(main.popupWindow.isShowing());
        return (ListView) ((FrameLayout) main.popupWindow.getContentView()).getChildAt(0);
    }

    private static List<String> titles(ListView menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            titles.add(((KeyValue) menu.getAdapter().getItem(i)).value);
        }
        return titles;
    }

    private void click(ListView menu, String title) {
        // The click goes through the list's item-click path without a row view.
        menu.performItemClick(null, titles(menu).indexOf(title), 0);
        idle();
    }

    private void longPress(ListView menu, String title) {
        menu.getOnItemLongClickListener().onItemLongClick(menu, null, titles(menu).indexOf(title), 0);
        idle();
    }

    @Test
    public void menuListsAddinsThenTitlesAndTogglesFavourite() {
        set("set:addin:btn:a", "Ad");
        set("txt:addin:fun:a", "runA()");
        ListView menu = openMenu(R.id.main_jia_rel);
        // Add-in buttons come before the fixed rows. The "Ad" title comes from "set:addin:btn:a",
        // and clicking it runs the script stored under "txt:addin:fun:a".
        assertEquals(List.of("Ad", "Send", "+Fav", "Load", "X"), titles(menu));

        click(menu, "+Fav");
        assertFalse(main.popupWindow.isShowing());
        // "+Fav" saves the current page, here the home URL, and the row then reads "-Fav"; using
        // "-Fav" removes the favourite again.
        assertTrue(cmd("102").contains("\"u\":\"" + MyApp.baseUrl + "\""));

        menu = openMenu(R.id.main_jia_rel);
        assertEquals(List.of("Ad", "Send", "-Fav", "Load", "X"), titles(menu));
        click(menu, "-Fav");
        assertEquals("[]", cmd("102"));

        click(openMenu(R.id.main_jia_rel), "Ad");
        assertEquals("javascript:runA()", loaded());
    }

    @Test
    public void menuRowsReloadShareAndClose() {
        click(openMenu(R.id.main_jia_rel), "Load");
        assertEquals(1, page().getReloadInvocations());

        click(openMenu(R.id.main_jia_rel), "Send");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        // 98 opens a second tab, so the first X closes it and returns to the home tab while the
        // activity stays. X on the last tab empties the tab list and finishes the activity.
        cmd("98", "http://second.example/");
        click(openMenu(R.id.main_jia_rel), "X");
        assertEquals(1, main.tabs.size());
        assertEquals(MyApp.baseUrl, main.currentTab.getWebView().getUrl());
        assertFalse(main.isFinishing());

        click(openMenu(R.id.main_jia_rel), "X");
        assertTrue(main.tabs.isEmpty());
        assertTrue(main.isFinishing());
    }

    @Test
    public void menuLongPressRunsMoreScriptOrReopensHome() {
        set("set:btn:more:js", "more()");
        // Long-pressing Load runs the stored "more" script in the page. Long-pressing X with two
        // tabs leaves one tab with the home URL loaded and a single fragment.
        longPress(openMenu(R.id.main_jia_rel), "Load");
        assertEquals("javascript:more()", loaded());

        cmd("98", "http://second.example/");
        longPress(openMenu(R.id.main_jia_rel), "X");
        assertEquals(1, main.tabs.size());
        assertEquals(MyApp.baseUrl, loaded());
        assertEquals(1, main.getFragmentManager().getFragments().size());
    }

    @Test
    public void menuKeyAndMenuButtonOpenTheMenu() {
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(main.popupWindow.isShowing());
        main.popupWindow.dismiss();

        set("sys_tool_bar", "1");
        // With the toolbar enabled, its menu button opens a menu of four rows.
        assertEquals(4, openMenu(R.id.main_menu_rel).getAdapter().getCount());
    }

    @Test
    public void toolbarButtonsRunTheirScriptsAndLongPressCopiesUrl() {
        String[][] buttons = {{"bk", "" + R.id.main_back}, {"fw", "" + R.id.main_go},
                {"k20", "" + R.id.main_k20}, {"tabs", "" + R.id.main_view}};
        set("sys_tool_bar", "1");
        // Each toolbar button runs the script stored under "set:btn:<name>:js" as a javascript:
        // URL; for example bk runs bk().
        for (String[] button : buttons) {
            set("set:btn:" + button[0] + ":js", button[0] + "()");
            main.findViewById(Integer.parseInt(button[1])).performClick();
            assertEquals("javascript:" + button[0] + "()", loaded());
        }

        String url = web().getUrl();
        // Long-pressing the toolbar menu button copies the current URL, and the floating button
        // stays hidden while the toolbar is on.
        assertTrue(main.findViewById(R.id.main_menu_rel).performLongClick());
        assertEquals(url, clipboardText());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.main_jia_rel).getVisibility());
    }
}
