/*
 * Drives the tab's web clients with stub handlers and answers the dialogs they raise, then checks
 * what reaches each handler. answers collects, in order, what the stubs receive. shown fetches the
 * most recent alert dialog and requires it to be showing. press clicks one of the dialog's buttons
 * and then drains the looper so the click's work runs.
 */
package com.k20.go;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class DialogTest extends BrowserTest {

    private final List<String> answers = new ArrayList<>();

    private AlertDialog shown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void loginAndSslDialogsAnswerTheHandlers() {
        page().getWebViewClient().onReceivedHttpAuthRequest(web(), new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                answers.add(user + "/" + password);
            }
        }, "host", "realm");
        AlertDialog login = shown();
        // The login dialog's view holds the user field and then the password field as its first
        // two children.
        ViewGroup fields = (ViewGroup) shadowOf(login).getView();
        ((EditText) fields.getChildAt(0)).setText("ann");
        ((EditText) fields.getChildAt(1)).setText("secret");
        press(login, AlertDialog.BUTTON_POSITIVE);

        // The SSL error arrives with a null error object. The final list expects the login pair
        // followed by a single SSL proceed.
        page().getWebViewClient().onReceivedSslError(web(), new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("ssl proceed");
            }

            @Override
            public void cancel() {
                answers.add("ssl cancel");
            }
        }, null);
        press(shown(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of("ann/secret", "ssl proceed"), answers);
    }

    @Test
    public void promptClearsThenConfirmsInput() {
        // The result's completion callback records the string the prompt confirms. onJsPrompt must
        // return true to claim the prompt.
        JsPromptResult result = new JsPromptResult(done -> answers.add(((JsPromptResult) done).getStringResult()));
        assertTrue(page().getWebChromeClient().onJsPrompt(web(), "http://a/", "Name?", "preset", result));
        AlertDialog prompt = shown();
        EditText input = (EditText) shadowOf(prompt).getView();
        // The preset default is not copied into the input. Neutral clears the typed text without
        // answering; only positive confirms the input and closes the dialog.
        assertEquals("", input.getText().toString());
        input.setText("typed");
        press(prompt, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("", input.getText().toString());
        assertTrue(answers.isEmpty());
        input.setText("Bob");
        press(prompt, AlertDialog.BUTTON_POSITIVE);
        assertFalse(prompt.isShowing());
        assertEquals("Bob", answers.get(0));
    }

    @Test
    public void fileChooserResultReachesThePage() {
        List<Uri[]> chosen = new ArrayList<>();
        // The chooser intent is started for a result. Returning RESULT_OK with a data Uri must
        // hand the callback a one-element array and then clear the tab's fileChooserCallback.
        page().getWebChromeClient().onShowFileChooser(web(), chosen::add, null);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = Uri.parse("content://files/1");
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, chosen.get(0));
        assertTrue(main.currentTab.fileChooserCallback == null);
    }

    @Test
    public void newWindowOpensAsTab() {
        // The transport in the message receives a new web view. That view must override a load of
        // the popup URL, which then opens in a second tab that becomes the current tab.
        WebView.WebViewTransport transport = web().new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        WebChromeClient chrome = page().getWebChromeClient();
        assertTrue(chrome.onCreateWindow(web(), false, true, message));
        WebView window = transport.getWebView();
        assertTrue(shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, "http://popup.example/"));
        idle();
        assertEquals(2, main.tabs.size());
        assertEquals("http://popup.example/", loaded());
    }
}
