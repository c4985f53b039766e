package com.melredor.download;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

final class ProgressObserver extends ContentObserver {
   public ProgressObserver(MLUpdatePackage owner, Handler handler) {
      super(handler);
      this.owner = owner;
   }

   static void updateProgress(ProgressObserver observer, int bytesSoFar, int totalSize) {
      if (observer.owner.progressDialog == null) {
         observer.owner.progressDialog = new ProgressDialog(observer.owner.context);
         observer.owner.progressDialog.setTitle("游戏更新下载中");
         observer.owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
         observer.owner.progressDialog.setCancelable(false);
         observer.owner.progressDialog.setCanceledOnTouchOutside(false);
         observer.owner.progressDialog.setProgressNumberFormat("%dM/%dM");
         observer.owner.progressDialog.show();
      }

      observer.owner.progressDialog.setMax(totalSize / 1024 / 1024);
      observer.owner.progressDialog.setProgress(bytesSoFar / 1024 / 1024);
      if (bytesSoFar == totalSize) {
         observer.owner.progressDialog.dismiss();
         observer.owner.progressDialog = null;
      }

   }

   @Override
   public final void onChange(boolean selfChange) {
      DownloadManager.Query query = new DownloadManager.Query();
      long downloadId = this.owner.context.getSharedPreferences("DownLoad.File", Context.MODE_PRIVATE).getLong("downloadId", -1L);
      query.setFilterById(downloadId);
      DownloadManager manager = (DownloadManager)this.owner.context.getSystemService(Context.DOWNLOAD_SERVICE);
      Cursor cursor = manager.query(query);
      if (cursor != null && cursor.moveToFirst()) {
         int totalSizeColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
         int bytesSoFarColumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
         this.owner.handler.post(new ProgressUpdater(this, cursor, bytesSoFarColumn, totalSizeColumn));
      } else if (cursor != null) {
         cursor.close();
      }

   }

   final MLUpdatePackage owner;
}
