/*
 * Counts as the download manager's shadow: every id that enqueue hands out is recorded in order.
 * Every query is answered with one row per recorded id, giving the request's destination path in
 * the local file name column. The rows do not depend on the query's filter, so every download made
 * so far appears.
 */
package com.k20.go;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.List;

/** Test-only: plays the device's download manager, which gives each queued download's local file name. */
@Implements(DownloadManager.class)
public class DownloadedFiles extends ShadowDownloadManager {
    /**
     * Public so that tests can read the ids; it grows by one for each enqueue.
     */
    public final List<Long> ids = new ArrayList<>();

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ids.add(id);
        return id;
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_LOCAL_FILENAME});
        for (long id : ids) {
            cursor.addRow(new Object[] {shadowOf(getRequest(id)).getDestination().getPath()});
        }
        return cursor;
    }
}
