/*
 * Checks that changing a setting through the inherited set helper takes effect at once on the open
 * activity, with no restart. Toolbar, night-mode overlay, fullscreen flag and colour tests read
 * the views and window of main. Tab tests open extra tabs first, so each per-tab setting must
 * reach every open tab and not just the current one. The last block checks that a new value for a
 * pattern setting drops the cached compiled pattern.
 */
package com.k20.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.k20.go.command.DataStore;

import org.junit.Test;

public class SettingsTest extends BrowserTest {

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void toolbarSettingsApplyLive() {
        set("sys_tool_bar", "1");
        // With the toolbar on, the bottom bar is shown and the floating button is hidden but still
        // takes up its space.
        assertEquals(View.VISIBLE, visibility(R.id.main_menu_bot));
        assertEquals(View.INVISIBLE, visibility(R.id.main_jia_rel));
        set("txt_tool_back", "Bk");
        assertEquals("Bk", ((TextView) main.findViewById(R.id.main_back)).getText().toString());
        // Changing a toolbar label also clears the page cache, which the shadow records.
        assertTrue(page().wasClearCacheCalled());

        set("sys_hide_btn", "1");
        // Hiding the buttons overrides the toolbar flag and removes the bar from layout entirely.
        assertEquals(View.GONE, visibility(R.id.main_menu_bot));
        set("sys_hide_btn", "0");
        set("sys_tool_bar", "0");
        // Turning the toolbar off removes the bar from layout (GONE) and brings back the floating
        // button.
        assertEquals(View.GONE, visibility(R.id.main_menu_bot));
        assertEquals(View.VISIBLE, visibility(R.id.main_jia_rel));

        ViewGroup bar = main.findViewById(R.id.main_menu_bot);
        set("sys_menu_left", "1");
        // Menu-left moves the menu to the bar's first child and pins the floating button to the
        // bottom-left.
        assertEquals(R.id.main_menu_rel, bar.getChildAt(0).getId());
        assertEquals(Gravity.LEFT | Gravity.BOTTOM,
                ((FrameLayout.LayoutParams) main.findViewById(R.id.main_jia_rel).getLayoutParams()).gravity);
        set("sys_menu_left", "0");
        // Switching back puts the menu last again, with the back button first.
        assertEquals(R.id.main_menu_rel, bar.getChildAt(bar.getChildCount() - 1).getId());
        assertEquals(R.id.main_back, bar.getChildAt(0).getId());
    }

    @Test
    public void screenSettingsApplyLive() {
        set("sys_night_mode", "1");
        // Night mode is drawn by an overlay frame that is shown or removed.
        assertEquals(View.VISIBLE, visibility(R.id.main_frame_show));
        set("sys_night_mode", "0");
        assertEquals(View.GONE, visibility(R.id.main_frame_show));

        set("sys_fullscreen", "1");
        // Fullscreen is a window flag, so the test checks the bit rather than a view.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        set("sys_fullscreen", "0");
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        set("app_ui_btnbg", "#ff445566");
        set("app_ui_btntxt", "#ff0000ff");
        // Colours are given as #AARRGGBB strings, so "#ff445566" becomes the int 0xff445566.
        assertEquals(0xff445566, ((ColorDrawable) main.findViewById(R.id.main_jia_rel).getBackground()).getColor());
        assertEquals(0xff0000ff, ((TextView) main.findViewById(R.id.main_jia)).getCurrentTextColor());
        set("app_ui_stbar", "#ff123456");
        assertEquals(0xff123456, main.getWindow().getStatusBarColor());
    }

    @Test
    public void tabSettingsApplyToOpenTabs() {
        // Opens a second tab so the loop below checks that each setting reached both tabs.
        cmd("98", "http://second.example/");
        set("sys_txt_zoom", "150");
        assertEquals(150, web().getSettings().getTextZoom());
        // A text zoom change reloads the current page once.
        assertEquals(1, page().getReloadInvocations());

        set("sys_ua", "Agent/1.0");
        set("sys_layout_reset", "1");
        set("sys_app_effect", "5");
        for (int i = 0; i < main.tabs.size(); i++) {
            WebSettings settings = main.tabs.get(i).getWebView().getSettings();
            assertEquals("Agent/1.0", settings.getUserAgentString());
            assertEquals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN, settings.getLayoutAlgorithm());
            // Effect value 5 gives a hardware layer on every tab.
            assertEquals(View.LAYER_TYPE_HARDWARE, main.tabs.get(i).getWebView().getLayerType());
        }
        set("sys_app_effect", "1");
        // Effect value 1 drops the layer, giving LAYER_TYPE_NONE.
        assertEquals(View.LAYER_TYPE_NONE, web().getLayerType());
        set("sys_app_effect", "3");
        // A tab opened after effect 3 is set must pick it up at creation.
        cmd("98", "http://third.example/");
        assertEquals(View.LAYER_TYPE_HARDWARE, web().getLayerType());

        set("txt:expr:src:filter", "ads");
        // Compiles and caches the pattern so the next set can be seen to clear it.
        DataStore.getPattern("txt:expr:src:filter");
        assertTrue(DataStore.patternCache.containsKey("txt:expr:src:filter"));
        set("txt:expr:src:filter", "ads|track");
        // Any new value clears the whole cache, not just this key, and the next lookup compiles
        // the new text.
        assertTrue(DataStore.patternCache.isEmpty());
        assertEquals("ads|track", DataStore.getPattern("txt:expr:src:filter").pattern());
    }
}
