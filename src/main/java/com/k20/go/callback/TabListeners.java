package com.k20.go.callback;

import com.k20.go.browser.BrowserFragment;

public class TabListeners {

    public interface TabCallback {

        BrowserFragment createTab(String newUrl);

        void onBack();

        void onRefresh();

        void onClose();

        void onOpenUrl(String url);
    }

}
