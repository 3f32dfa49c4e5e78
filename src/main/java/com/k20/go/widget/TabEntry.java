/*
 * Holds one popup tab's dialog and WebView; release dismisses and destroys them and nulls both, so
 * repeated calls are harmless.
 */
package com.k20.go.widget;

import android.app.AlertDialog;
import android.webkit.WebView;

public class TabEntry {

    public AlertDialog dialog;

    public WebView webView;

    public final void release() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
    }
}
