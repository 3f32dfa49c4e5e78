/*
 * Checks what launching shows: a single home tab with the floating button visible and the bottom
 * bar gone. It also checks how the toolbar and colour settings change that, how links from other
 * apps are routed to tabs, and that the web view follows the activity's pause and resume.
 */
package com.k20.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;

import com.k20.go.app.MyApp;
import com.k20.go.util.Settings;

import org.junit.Test;

public class LaunchTest extends BrowserTest {

    @Test
    public void launchOpensHomeTab() {
        System.out.println("First tab loaded: " + loaded());
        assertEquals(1, main.tabs.size());
        assertEquals(MyApp.baseUrl, loaded());
        assertTrue(MyApp.baseUrl.startsWith("http://app.example:81/?r=k20&v=0.6.1.20"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_jia_rel).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_menu_bot).getVisibility());
        assertEquals(0xaadedede, ((ColorDrawable) main.findViewById(R.id.main_jia_rel).getBackground()).getColor());
    }

    @Test
    public void toolbarSettingShowsBarAtLaunch() {
        Settings.put("sys_tool_bar", "1");
        Settings.put("app_ui_btnbg", "#ff112233");
        // The settings are written first and start then rebuilds the activity, so the launch reads
        // them.
        start(new Intent(Intent.ACTION_MAIN));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_menu_bot).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.main_jia_rel).getVisibility());
        assertEquals(0xff112233, ((ColorDrawable) main.findViewById(R.id.main_menu_bot).getBackground()).getColor());
    }

    @Test
    public void linkFromAnotherAppOpensOrShowsItsTab() {
        // A view intent loads its URL in place of the home page and leaves a URL filter built.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/a")));
        assertEquals("http://news.example/a", loaded());
        assertTrue(Settings.urlFilter != null);

        // A new URL opens a second tab. Repeating the first URL adds no tab and switches back to
        // tab 0, where that URL was loaded.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/b")));
        idle();
        assertEquals(2, main.tabs.size());
        assertEquals("http://news.example/b", loaded());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/a")));
        idle();
        assertEquals(2, main.tabs.size());
        assertSame(main.tabs.get(0), main.currentTab);
    }

    @Test
    public void webViewPausesAndResumesWithActivity() {
        controller.pause();
        assertTrue(page().wasOnPauseCalled());
        controller.resume();
        assertTrue(page().wasOnResumeCalled());
    }
}
