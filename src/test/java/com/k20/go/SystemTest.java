/*
 * Covers the activity's system-facing commands, each fired through the inherited cmd helper and
 * checked through Robolectric's records of dialogs, broadcasts, started activities, toasts and
 * files. The download test follows one path from the web view's listener through a confirmation
 * dialog into the download manager, then feeds a completion broadcast back in to get an install
 * intent. The shortcut test serves a real PNG from a loopback HTTP server and polls until the icon
 * fetch on another thread has broadcast its shortcut. A later shortcut test reads broadcast index
 * 1 because the earlier shortcut was index 0.
 */
package com.k20.go;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

public class SystemTest extends BrowserTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(shadows = DownloadedFiles.class)
    public void downloadAsksThenQueuesAndOffersApkInstall() {
        set("lang_13", "OK");
        // Only the URL matters here; the empty user agent, disposition and MIME type and the
        // length of 10 are just filler.
        page().getDownloadListener().onDownloadStart("http://files.example/app.apk", "", "", "", 10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the queued work after the click run before the download manager is read.
        idle();
        DownloadedFiles downloads = Shadow.extract(main.getSystemService(Context.DOWNLOAD_SERVICE));
        long id = downloads.ids.get(0);
        assertEquals("http://files.example/app.apk", shadowOf(downloads.getRequest(id)).getUri().toString());

        // This command queues a second download straight away, with no confirmation click.
        cmd("97", "http://files.example/notes.txt");
        assertEquals(2, downloads.ids.size());

        // Reports the first download as finished, which leads to an install intent because its
        // file ends in .apk.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/app.apk"));
    }

    @Test
    public void shortcutFetchesIconOncePerUrl() throws Exception {
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a real 16×16 PNG so the app decodes an actual image from the server.
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free loopback port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            String iconUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
            // The argument is name, target URL and icon URL, separated by "::".
            cmd("82", "News::http://news.example/::" + iconUrl);
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // The icon is fetched on another thread, so this polls up to 100 times at 50 ms (about
            // 5 s) until a broadcast appears.
            for (int i = 0; i < 100 && sent.isEmpty(); i++) {
                Thread.sleep(50);
                idle();
            }
            assertEquals(1, sent.size());
            Intent shortcut = sent.get(0);
            assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
            assertEquals("News", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            // The 16-pixel icon comes out 128 pixels wide, so the shortcut icon is scaled.
            assertEquals(128, ((Bitmap) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).getWidth());
            Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            assertEquals("http://news.example/", open.getDataString());

            cmd("82", "News::http://news.example/::" + iconUrl);
            // Gives the second request 200 ms to broadcast; the count must stay at 1 because an
            // icon already fetched for this URL is not fetched again.
            Thread.sleep(200);
            idle();
            assertEquals(1, sent.size());
        } finally {
            server.stop(0);
        }
        cmd("95");
        // Command 95 makes a shortcut to the current page; its broadcast is index 1 because the
        // first shortcut took index 0, and it carries an icon resource instead of a bitmap.
        Intent current = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals(web().getUrl(), ((Intent) current.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getDataString());
        assertNotNull(current.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
    }

    @Test
    public void shareCommandStartsChooser() {
        set("txt:url:share", "via ");
        // The argument is title and URL joined by "::".
        cmd("31", "Title::http://a.example/?q=1");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is the title in 《》 brackets, a comma, the txt:url:share prefix, then the URL
        // percent-encoded (":" becomes %3A, "/" becomes %2F).
        assertEquals("《Title》，via http%3A%2F%2Fa.example%2F%3Fq%3D1", send.getStringExtra(Intent.EXTRA_TEXT));
        // With no "::" separator no chooser is started at all.
        cmd("31", "no title");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    @Config(shadows = RenderedWebView.class)
    public void screenshotSavesPageImage() {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // Creates the camera folder beforehand; mkdirs returning true shows it did not exist yet.
        assertTrue(camera.mkdirs());
        set("lang_9", "Saved");
        // Needs the RenderedWebView shadow so the page has a frame and a height of 600 to draw
        // from.
        cmd("89");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        File[] saved = camera.listFiles();
        assertEquals(1, saved.length);
        // The saved file's name starts with K20_ and it must not be empty.
        assertTrue(saved[0].getName().startsWith("K20_") && saved[0].length() > 0);
    }

    @Test
    public void currentTabCommands() {
        cmd("90", "Custom/1.0");
        assertEquals("Custom/1.0", web().getSettings().getUserAgentString());
        cmd("91", "GBK");
        assertEquals("GBK", web().getSettings().getDefaultTextEncodingName());
        // Two reloads are counted after the user agent and encoding commands.
        assertEquals(2, page().getReloadInvocations());
        cmd("312", "http://load.example/");
        assertEquals("http://load.example/", loaded());
    }
}
