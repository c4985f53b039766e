/*
 * Dialog button listener that dismisses the dialog and then finishes the activity it was given, so
 * the dialog is closed before its host activity ends.
 */
package com.melredor.sdk.permission;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 关闭弹框并结束当前 Activity 的监听器
 */
final class FinishActivityListener implements DialogInterface.OnClickListener {

  private final Activity activity;

  FinishActivityListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    activity.finish();
  }

}
