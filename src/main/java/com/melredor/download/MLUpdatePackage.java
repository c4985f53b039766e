package com.melredor.download;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.melredor.sdk.utils.StringUtils;

import java.io.File;

public class MLUpdatePackage {
   SharedPreferences prefs;
   private final String prefsName = "DownLoad.File";
   private Thread downloadThread;
   String apkUrl = "";
   static String fileName = "";
   Context context;
   ProgressDialog progressDialog;
   Handler handler;
   public static DownloadManager downloadManager;
   public static MLUpdatePackage instance;
   private final Runnable downloadRunnable;
   ProgressObserver observer;

   public MLUpdatePackage(Context context) {
      this(context, new Handler(Looper.getMainLooper()));
   }

   public MLUpdatePackage(Context context, Handler handler) {
      this.downloadRunnable = new DownloadRunnable(this);
      this.context = context;
      this.handler = handler;
      instance = this;
      this.observer = new ProgressObserver(this, this.handler);
      context.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, this.observer);
      this.prefs = context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
      downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
   }

   public void DownloadApk(String url) {
      this.apkUrl = url;
      if (url != null && url.endsWith(".apk")) {
         fileName = url.substring(url.lastIndexOf("/") + 1);
      }

      String savedPath = this.prefs.getString("downloadPath", "");
      Log.d("----tag---", "downloadFile : " + savedPath);

      File savedFile = null;
      try {
         // Only a URL that names its package file can match the saved package.
         if (url != null && url.endsWith(".apk") && !StringUtils.isNullorEmpty(savedPath) && savedPath.contains(fileName)) {
            savedFile = new File(savedPath);
         }

         if (savedFile != null && savedFile.exists()) {
            Log.d("----tag---", savedFile.getAbsolutePath());
            this.installAPK();
         } else {
            Log.d("----tag---", "开始下载");
            this.downloadThread = new Thread(this.downloadRunnable);
            this.downloadThread.start();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static Uri getDownloadUri(long downloadId) {
      return downloadManager.getUriForDownloadedFile(downloadId);
   }

   public void destory() {
      if (this.context != null && this.observer != null) {
         this.context.getContentResolver().unregisterContentObserver(this.observer);
      }

   }

   public void installAPK() {
      long downloadId = this.prefs.getLong("downloadId", -1L);
      Uri downloadUri = getDownloadUri(downloadId);
      downloadManager = (DownloadManager)this.context.getSystemService(Context.DOWNLOAD_SERVICE);
      File apkFile = null;
      if (downloadId != -1L) {
         DownloadManager.Query query = new DownloadManager.Query();
         query.setFilterById(downloadId);
         query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
         Cursor cursor = downloadManager.query(query);
         if (cursor != null) {
            if (cursor.moveToFirst()) {
               String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
               if (!TextUtils.isEmpty(localUri)) {
                  apkFile = new File(Uri.parse(localUri).getPath());
               }
            }

            cursor.close();
         }
      }

      String logMessage;
      if (apkFile != null) {
         SharedPreferences.Editor editor = this.prefs.edit();
         String absolutePath = apkFile.getAbsolutePath();
         editor.putString("downloadPath", absolutePath).apply();
         logMessage = "save path:" + apkFile.getAbsolutePath();
      } else {
         logMessage = "save path: null";
      }

      Log.d("----tag---", logMessage);

      try {
         if (apkFile == null || !apkFile.exists()) {
            String absolutePath = apkFile == null ? "null" : apkFile.getAbsolutePath();
            Log.d("----tag---", "downloadFile路径：" + absolutePath);
            Log.d("----tag---", "安装包不存在");
         } else {
            Log.d("----tag---", "正在安装");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
               Uri contentUri = FileProvider.getUriForFile(this.context, this.context.getPackageName() + ".fileProvider", apkFile);
               intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
               intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }

            this.context.startActivity(intent);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
