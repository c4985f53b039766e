package com.solnomex.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Loading dialog (layout ml_tt_loading). With a button text the dialog shows a button that runs
 * the given listener; the caller shows the dialog.
 */
public class LoadingDialog {

	public static Dialog createLoadingDialog(Context context, String msg, String btnText, View.OnClickListener listener) {
		View v = LayoutInflater.from(context).inflate(ResourceHelper.getIdentifier(context, "R.layout.ml_tt_loading"), null);
		TextView tipText = (TextView) v.findViewById(ResourceHelper.getIdentifier(context, "R.id.tipTextView"));
		Button btn = (Button) v.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn"));
		tipText.setText(msg);
		if (btnText != null) {
			btn.setText(btnText);
			btn.setOnClickListener(listener);
			btn.setVisibility(View.VISIBLE);
		} else {
			btn.setVisibility(View.GONE);
		}
		Dialog loadingDialog = new Dialog(context, ResourceHelper.getIdentifier(context, "R.style.loading_tt_dialog"));
		// Only the button closes a dialog that has one; a plain loading dialog is closed by its owner.
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(v);
		return loadingDialog;
	}
}
