package com.melredor.download;

import android.database.Cursor;
import android.util.Log;

final class ProgressUpdater implements Runnable {
   ProgressUpdater(ProgressObserver observer, Cursor cursor, int bytesSoFarColumn, int totalSizeColumn) {
      this.observer = observer;
      this.cursor = cursor;
      this.bytesSoFarColumn = bytesSoFarColumn;
      this.totalSizeColumn = totalSizeColumn;
   }

   @Override
   public final void run() {
      Log.i("----tag---", this.cursor.getInt(this.bytesSoFarColumn) + "/" + this.cursor.getInt(this.totalSizeColumn));
      ProgressObserver.updateProgress(this.observer, this.cursor.getInt(this.bytesSoFarColumn), this.cursor.getInt(this.totalSizeColumn));
      this.cursor.close();
   }

   final int bytesSoFarColumn;
   final Cursor cursor;
   final ProgressObserver observer;
   final int totalSizeColumn;
}
