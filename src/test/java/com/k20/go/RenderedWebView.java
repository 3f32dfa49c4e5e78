/*
 * A Robolectric shadow for WebView that records each URL passed to loadUrl and gives the view a
 * real size: setFrame writes the bounds straight into the view, and the page reports a fixed
 * height of 600 at scale 1, so code that measures or draws the page gets non-zero dimensions.
 */
package com.k20.go;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Test-only: plays the rendered page, which Robolectric's web view lacks: its laid-out frame, a content height at scale 1, and every URL loaded. */
@Implements(WebView.class)
public class RenderedWebView extends ShadowWebView {
    /**
     * Appended before the shadow's own loadUrl runs, in call order, and never cleared.
     */
    public final List<String> loads = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loads.add(url);
        super.loadUrl(url);
    }

    @RealObject
    private WebView realWebView;

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // Skips the normal layout pass, so the width and height come straight from these four
        // values.
        ReflectionHelpers.setField(realWebView, "mLeft", left);
        ReflectionHelpers.setField(realWebView, "mTop", top);
        ReflectionHelpers.setField(realWebView, "mRight", right);
        ReflectionHelpers.setField(realWebView, "mBottom", bottom);
        return true;
    }

    @Implementation
    protected int getContentHeight() {
        return 600;
    }

    @Implementation
    protected float getScale() {
        return 1f;
    }
}
