package com.k20.go;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Test-only: plays the rendered page, which Robolectric's web view lacks: a content height, and every URL loaded. */
@Implements(WebView.class)
public class RenderedWebView extends ShadowWebView {
    public final List<String> loads = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loads.add(url);
        super.loadUrl(url);
    }

    @Implementation
    protected int getContentHeight() {
        return 600;
    }
}
