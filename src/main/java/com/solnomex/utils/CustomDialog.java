/*
 * Builds a dialog from a layout named at runtime and resolved through ResourceHelper. Builder
 * collects the layout name, message and listeners; createCommon inflates the layout and turns the
 * agreement markers in the message into coloured clickable spans. It then attaches the button
 * click listener classes, each given the builder, and returns a dialog that back and outside taps
 * cannot cancel. Listeners must be set before createCommon, because it only checks them then.
 */
package com.solnomex.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Dialog built from a named layout by {@link Builder}: message in R.id.textMessage_text, buttons
 * R.id.btn_ok and R.id.btn_cancel.
 */
public class CustomDialog extends Dialog {

	/**
	 * theme is a style resource id; the Builder passes R.style.custom_dialog.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Fields are package-private because the span and click listener classes read them when a tap
	 * arrives.
	 */
	public static class Builder {
		private final Context context;
		private final String layoutName;
		private final String message;

		/**
		 * Set by createCommon and null until it runs.
		 */
		CustomDialog dialog;
		View positiveButton;
		View negativeButton;
		DialogInterface.OnClickListener positiveButtonClickListener;
		DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * The link listeners have no setters and are assigned directly, as
		 * MLSdkUtils.serviceDialog does.
		 */
		DialogInterface.OnClickListener firstLinkClickListener;
		DialogInterface.OnClickListener secondLinkClickListener;

		/**
		 * layoutName is "R.layout.name"; an empty message keeps the layout's own text.
		 */
		public Builder(Context context, String layoutName, String message) {
			this.context = context;
			this.layoutName = layoutName;
			this.message = message;
		}

		/**
		 * A null listener makes the button just close the dialog.
		 */
		public Builder setPositiveButton(DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
			// Both buttons' listeners are set in one call, and null is allowed for either.
			this.positiveButtonClickListener = ok;
			this.negativeButtonClickListener = cancel;
			return this;
		}

		public CustomDialog createCommon() {
			// Each call builds a new dialog and overwrites the dialog and button fields that the
			// listeners read.
			dialog = new CustomDialog(context, ResourceHelper.getIdentifier(context, "R.style.custom_dialog"));
			View layout = LayoutInflater.from(context).inflate(ResourceHelper.getIdentifier(context, layoutName), null);
			TextView messageView = (TextView) layout.findViewById(ResourceHelper.getIdentifier(context, "R.id.textMessage_text"));
			// If the layout has no R.id.textMessage_text, or the message is empty, the layout's
			// own text stays unchanged.
			if (messageView != null && !TextUtils.isEmpty(message)) {
				// 《服务协议》 and 《隐私政策》 in the message become links when their listeners are set.
				SpannableStringBuilder style = new SpannableStringBuilder(message);
				if (firstLinkClickListener != null) {
					setLink(style, "《服务协议》", new FirstLinkSpan(this));
				}
				if (secondLinkClickListener != null) {
					setLink(style, "《隐私政策》", new SecondLinkSpan(this));
				}
				messageView.setText(style);
				// LinkMovementMethod is what lets a ClickableSpan receive taps. The transparent
				// highlight hides the tap highlight.
				messageView.setMovementMethod(LinkMovementMethod.getInstance());
				messageView.setHighlightColor(Color.TRANSPARENT);
			}
			positiveButton = layout.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_ok"));
			negativeButton = layout.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_cancel"));
			if (positiveButton != null) {
				// A set listener gets the class that calls it; otherwise the button gets a
				// dismiss-only listener.
				positiveButton.setOnClickListener(positiveButtonClickListener != null
						? new PositiveButtonClickListener(this) : new DismissClickListener(this));
			}
			if (negativeButton != null) {
				negativeButton.setOnClickListener(negativeButtonClickListener != null
						? new NegativeDisableClickListener(this) : new DismissClickListener(this));
			}
			// Neither back nor a touch outside closes the dialog, so only its buttons do.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(layout);
			dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new ImmersiveUiVisibilityListener(this, dialog));
			return dialog;
		}

		private static void setLink(SpannableStringBuilder style, String marker, ClickableSpan span) {
			// indexOf finds only the first occurrence, so later repeats of the marker stay plain.
			// For example, a marker at index 5 spans 5 to 11, because 《服务协议》 is 6 characters.
			int start = style.toString().indexOf(marker);
			if (start != -1) {
				// The exclusive flags keep text inserted at either edge out of the link. #ffff8800
				// is an opaque orange.
				style.setSpan(span, start, start + marker.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff8800")), start, start + marker.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
}
