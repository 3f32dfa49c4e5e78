/*
 * Fetches a URL with an HTTP GET on a background thread, saves the body to a file and reports the
 * result through the handler. download stores the listener and starts the thread. The thread sends
 * message 0 with the saved path, or message 1 on a non-200 status or any exception. handleMessage
 * maps these to onSuccess or onError. The listener is a single field, so a second download on the
 * same instance replaces the listener for any result still pending.
 */
package com.k20.go.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {
    /**
     * Written by download and read only inside the handler, when a result message arrives.
     */
    private DownloadListener listener;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (listener != null) {
                    listener.onSuccess((String) msg.obj);
                }
            } else if (msg.what == 1) {
                if (listener != null) {
                    listener.onError();
                }
            }
        }

    };

    public void download(final String url, final DownloadListener l) {
        // The file name is the start time in milliseconds, with no extension.
        final String name = "" + System.currentTimeMillis();
        listener = l;
        Thread thread = new Thread() {
            public void run() {
                super.run();
                try {
                    URL mUrl = new URL(url);
                    HttpURLConnection con = (HttpURLConnection) mUrl.openConnection();
                    // The connect step is limited to 5 s and each read to 10 s. A timeout throws
                    // and is reported as message 1.
                    con.setConnectTimeout(5000);
                    con.setReadTimeout(10000);
                    con.setRequestMethod("GET");
                    con.connect();
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // The file is saved in an "Android" folder under external storage, which
                        // is created if it does not exist.
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android";
                        InputStream in = con.getInputStream();
                        new File(path).mkdir();
                        File f = new File(path, name);
                        FileOutputStream fos = new FileOutputStream(f);
                        BufferedInputStream bin = new BufferedInputStream(
                                in);
                        int len = 0;
                        byte[] buf = new byte[1024];
                        // The body is copied in 1024-byte chunks until read returns -1 at the end
                        // of the stream.
                        while ((len = bin.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.close();
                        bin.close();
                        in.close();
                        con.disconnect();
                        // The message carries the file's absolute path to handleMessage, which
                        // passes it to onSuccess.
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = f.getAbsolutePath();
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                }
            }
        };
        thread.start();
    }


    public interface DownloadListener {
        void onSuccess(String path);

        void onError();
    }

}
