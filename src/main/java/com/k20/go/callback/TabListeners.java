/*
 * Declares the callback contract through which a tab asks for new tabs and reports scrolling,
 * refresh and URL-open events.
 */
package com.k20.go.callback;

import com.k20.go.browser.BrowserFragment;

public class TabListeners {

    public interface TabCallback {

        BrowserFragment createTab(String newUrl);

        void onScrolledUp();

        void onRefresh();

        void onScrolledDown();

        void onOpenUrl(String url);
    }

}
