/*
 * Hands a URL to the system DownloadManager and, through the nested receiver, opens a finished APK
 * for installation. download names the file after the last path segment and saves it in the public
 * Downloads folder; any exception shows a toast instead. DownloadReceiver handles the completion
 * broadcast, looks up the finished download by its id, and launches the package installer for
 * files ending in ".apk".
 */
package com.k20.go.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class SystemDownload {
    public void download(Context context, String url) {
        try {
            // split drops trailing empty strings, so "a/b/file.zip" gives "file.zip" and "a/b/"
            // gives "b".
            String[] parts = url.split("/");
            String name = parts[parts.length - 1];
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Downloads are refused while roaming; Wi-Fi and mobile networks are allowed.
            request.setAllowedOverRoaming(false);
            request.allowScanningByMediaScanner();
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            // The notification stays visible while downloading and remains after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
            dm.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(Settings.get("lang_22"));
        }
    }

    public static class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            DownloadManager downloader = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(id);
                Cursor c = downloader.query(query);
                // An unknown id gives an empty cursor, and the cursor is closed in either case.
                if (c.moveToFirst()) {
                    String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    if (filePath != null && filePath.endsWith(".apk")) {
                        try {
                            Intent i = new Intent();
                            // NEW_TASK is required because the activity is started from a receiver
                            // context rather than an activity.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.setAction(Intent.ACTION_VIEW);
                            i.setDataAndType(Uri.fromFile(new File(filePath)),
                                    "application/vnd.android.package-archive");
                            // If the installer cannot be started, the exception is swallowed.
                            ctx.startActivity(i);
                        } catch (Exception e) {
                        }
                    }
                }
                c.close();
            }
        }

    }

}
