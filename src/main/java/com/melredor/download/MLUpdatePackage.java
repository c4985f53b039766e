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
      this.prefs = context.getSharedPreferences("DownLoad.File", 0);
      downloadManager = (DownloadManager)context.getSystemService("download");
   }

   public void DownloadApk(String url) {
      this.apkUrl = url;
      if (url != null && url.endsWith(".apk")) {
         fileName = url.substring(url.lastIndexOf("/") + 1);
      }

      String savedPath = this.prefs.getString("downloadPath", "");
      Log.d("----tag---", "downloadFile : " + String.valueOf(savedPath));

      File savedFile;
      try {
         savedFile = null;
         // Only a URL that names its package file can match the saved package.
         if (url != null && url.endsWith(".apk") && !StringUtils.isNullorEmpty(savedPath) && savedPath.contains(fileName)) {
            savedFile = new File(savedPath);
         }

         if (savedFile != null && savedFile.exists()) {
            StringBuilder message = new StringBuilder();
            String absolutePath = savedFile.getAbsolutePath().toString();
            message.append(absolutePath);
            Log.d("----tag---", message.toString());
            this.installAPK();
         } else {
            Log.d("----tag---", "开始下载");
            this.downloadThread = new Thread(this.downloadRunnable);
            this.downloadThread.start();
            return;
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
      downloadManager = (DownloadManager)this.context.getSystemService("download");
      File apkFile = null;
      if (downloadId != -1L) {
         DownloadManager.Query query = new DownloadManager.Query();
         query.setFilterById(downloadId);
         query.setFilterByStatus(8);
         Cursor cursor = downloadManager.query(query);
         if (cursor != null) {
            if (cursor.moveToFirst()) {
               String localUri = cursor.getString(cursor.getColumnIndex("local_uri"));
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
         StringBuilder message = new StringBuilder();
         message.append("save path:");
         logMessage = apkFile.getAbsolutePath();
         message.append(logMessage);
         logMessage = message.toString();
      } else {
         logMessage = "save path: null";
      }

      Log.d("----tag---", logMessage);

      try {
         if (apkFile == null || !apkFile.exists()) {
            StringBuilder message = new StringBuilder();
            message.append("downloadFile路径：");
            String absolutePath = apkFile == null ? "null" : apkFile.getAbsolutePath();
            message.append(absolutePath);
            Log.d("----tag---", message.toString());
            Log.d("----tag---", "安装包不存在");
         } else {
            Log.d("----tag---", "正在安装");
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addFlags(268435456);
            intent.addFlags(1);
            String packageName;
            if (Build.VERSION.SDK_INT >= 24) {
               Context ctx = this.context;
               StringBuilder authority = new StringBuilder();
               packageName = this.context.getPackageName();
               authority.append(packageName);
               authority.append(".fileProvider");
               Uri contentUri = FileProvider.getUriForFile(ctx, authority.toString(), apkFile);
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
