/*
 * Covers what the tab's clients do at page level. That means request blocking by the URL filter,
 * scripts installed when a page finishes, the progress bar, and per-host settings and offline
 * copies applied when a link is followed. blocked builds a sub-resource GET request and reports
 * whether shouldInterceptRequest replaced it. loads returns every URL the web view loaded and only
 * works when the RenderedWebView shadow is configured.
 */
package com.k20.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.k20.go.util.AppUtils;
import com.k20.go.util.Settings;
import com.k20.go.util.WebUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class PageTest extends BrowserTest {

    private WebViewClient client() {
        return page().getWebViewClient();
    }

    private boolean blocked(String url) {
        // Not the main frame, not a redirect, no gesture, and null headers.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        return client().shouldInterceptRequest(web(), request) != null;
    }

    private List<String> loads() {
        return ((RenderedWebView) page()).loads;
    }

    @Test
    public void urlFilterBlocksListedRequestsOutsideWhitelist() {
        set("txt:expr:src:filter", "ads\\.");
        set("txt:expr:whitelist", "good");
        // The test expects 100% progress to build the filter from the stored pattern and
        // whitelist.
        page().getWebChromeClient().onProgressChanged(web(), 100);
        assertNotNull(Settings.urlFilter);
        // ads.example matches "ads\." and is blocked unless the URL contains the whitelist word
        // "good". An image under a "download" path is blocked, and other images only while
        // sys_no_img is "1". Setting sys_close_filter to "1" lets all of these through.
        assertTrue(blocked("http://ads.example/a.js"));
        assertFalse(blocked("http://ads.example/good.js"));
        assertFalse(blocked("http://site.example/a.js"));
        assertTrue(blocked("http://site.example/download/a.png"));
        assertFalse(blocked("http://site.example/a.png"));
        set("sys_no_img", "1");
        assertTrue(blocked("http://site.example/a.jpg"));
        set("sys_no_img", "0");
        set("sys_close_filter", "1");
        assertFalse(blocked("http://ads.example/a.js"));
        assertFalse(blocked("http://site.example/download/a.gif"));
    }

    @Test
    @Config(shadows = RenderedWebView.class)
    public void pageFinishedInstallsHostScriptsAndProgressRunsFilterScripts() {
        web().loadUrl("http://news.example/story");
        set("js_news.example", "s1();");
        set("txt:js2:news.example", "s2();");
        set("js_u_news.example", "s3();");
        set("txt:js:loadjs", "loaded();");
        client().onPageFinished(web(), "http://news.example/story");
        List<String> loads = loads();
        // The three host scripts are joined in the order js_, txt:js2:, js_u_ into one K20_CALL
        // function, and the "loadjs" script is the last thing loaded.
        assertTrue(loads.contains("javascript:window.K20_CALL=function(){s1();s2();s3(); };"));
        assertEquals("javascript:loaded();", loaded());

        View progress = main.currentTab.getView().findViewById(R.id.progress);
        page().getWebChromeClient().onProgressChanged(web(), 50);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // At 50% progress the bar is visible and half the screen width. At 100% it hides, and with
        // sys_no_img on, the image download script is loaded and the image removal script comes
        // last.
        assertEquals(AppUtils.getScreenWidth(main) / 2, progress.getLayoutParams().width);
        set("sys_no_img", "1");
        page().getWebChromeClient().onProgressChanged(web(), 100);
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(loads().contains(AppUtils.downloadImgScript.toString()));
        assertEquals(AppUtils.removeImgScript.toString(), loaded());
    }

    @Test
    public void linkNavigationAppliesHostSettingsAndOfflineCache() {
        String url = "http://shop.example/item";
        WebViewClient client = client();
        set("set:" + WebUtils.md5("encode:shop.example"), "gbk");
        set("set:" + WebUtils.md5("ua:shop.example"), "ShopAgent/1");
        set("txt::" + WebUtils.md5(url), "<html>cached copy</html>");
        set("lang_5", "Offline copy");
        assertTrue(client.shouldOverrideUrlLoading(web(), url));
        assertEquals("gbk", web().getSettings().getDefaultTextEncodingName());
        assertEquals("ShopAgent/1", web().getSettings().getUserAgentString());
        // With no Wi-Fi in the test environment, the cached copy is loaded with a base URL in
        // place of the network page, and the "lang_5" text is shown as a toast.
        assertFalse(WebUtils.isWifiConnected());
        assertEquals("<html>cached copy</html>", page().getLastLoadDataWithBaseURL().data);
        assertEquals("Offline copy", ShadowToast.getTextOfLatestToast());

        set("sys_ua", "GlobalAgent/2.0");
        client.shouldOverrideUrlLoading(web(), "http://other.example/");
        assertEquals("GlobalAgent/2.0", web().getSettings().getUserAgentString());

        set("sys_force_open", "1");
        assertTrue(client.shouldOverrideUrlLoading(web(), "http://new.example/"));
        assertEquals(2, main.tabs.size());
        assertTrue(client.shouldOverrideUrlLoading(web(), "market://details"));
    }
}
