/*
 * Compares each completed download with the id saved in the "DownLoad.File" preferences and, on a
 * match, unregisters itself and installs through MLUpdatePackage.instance.
 */
package com.melredor;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melredor.download.MLUpdatePackage;

// Installs the update package when its download (the id MLUpdatePackage saved) completes.
final class DownloadCompleteReceiver extends BroadcastReceiver {
    final Activity activity;

    DownloadCompleteReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        long savedId = activity.getSharedPreferences("DownLoad.File", Context.MODE_PRIVATE).getLong("downloadId", -1L);
        // Both ids default to -1, so the -1 test stops a broadcast without an id from matching an
        // unsaved one.
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()) || id == -1L || id != savedId
                || MLUpdatePackage.instance == null) {
            return;
        }
        // Unregistering first keeps later broadcasts from reaching this receiver.
        activity.unregisterReceiver(this);
        MLUpdatePackage.instance.installAPK();
    }
}
