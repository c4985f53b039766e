/*
 * A dialog that back presses and outside taps cannot cancel, built through its nested Builder,
 * which holds the texts and listeners. create inflates a plain permission layout whose OK and
 * cancel buttons become unclickable once tapped. createCommon inflates a service layout and turns
 * the service-agreement, privacy-policy and children's-guide titles in its message into bold,
 * colored links, each sent to its own listener. Every click handler holds the Builder and reads
 * its package-private dialog, buttons and listeners, so setPositiveButton must be called before
 * create or createCommon. Any exception in either method is printed and the method returns null.
 */
package com.melredor.sdk.privacyUtil;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melredor.sdk.utils.CustomDialogShow;
import com.melredor.sdk.utils.StringUtils;
import com.solnomex.utils.ResourceHelper;

/**
 * Dialog type built by its Builder.
 */
public class PrivacyCustomDialog extends CustomDialogShow {
    public PrivacyCustomDialog(Context context) {
        super(context);
    }

    /**
     * theme is a style resource id. Both builder methods pass the id found for R.style.Dialog_tt.
     */
    public PrivacyCustomDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void setFullDialog(Dialog dialog) {
        super.setFullDialog(dialog);
    }

    /**
     * Builds the dialog and also serves as shared state for the click handlers, which read its
     * package-private fields only after the dialog is built.
     */
    public static class Builder {

        /**
         * Stays empty with the one-argument constructor. createCommon then loads the default
         * message string resource whenever StringUtils.isNullorEmpty reports this value empty.
         */
        private String messageText = "";
        private String subText = "";
        private String titleText;
        private Context context;
        private View dialogView;
        /**
         * Set by create or createCommon and null before either runs. The handlers pass it to the
         * listeners as the DialogInterface argument.
         */
        PrivacyCustomDialog dialog;

        /**
         * Package-private so the OK and cancel handlers can toggle these buttons' clickability.
         */
        TextView cancelButton;
        TextView okButton;

        private TextView titleView;
        private TextView serviceTextView;
        /**
         * Assigned only in createCommon, from btn_textPrivacy, and read by
         * PrivacyLinkClickListener. It stays null after create.
         */
        TextView privacyTextView;

        /**
         * Filled in by setPositiveButton. A null OK or cancel listener leaves that button with no
         * click handler at all.
         */
        DialogInterface.OnClickListener okListener;
        DialogInterface.OnClickListener cancelListener;
        DialogInterface.OnClickListener serviceListener;
        DialogInterface.OnClickListener privacyListener;
        DialogInterface.OnClickListener childPrivacyListener;

        public Builder(Context context, String titleText, String subText, String messageText) {
            this.context = context;
            this.titleText = titleText;
            this.subText = subText;
            this.messageText = messageText;
        }

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Builds the permission dialog: themed dialog, inflated ml_permission_dialog layout, a
         * fixed cancel label, and button handlers that disable each button after its tap.
         */
        public PrivacyCustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            try {
                dialog = new PrivacyCustomDialog(context,
                        ResourceHelper.getIdentifier(context, "R.style.Dialog_tt"));
                dialogView = inflater
                        .inflate(
                                ResourceHelper.getIdentifier(context, "R.layout.ml_permission_dialog"),
                                null);
                dialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                okButton = (TextView) dialogView.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_ok"));
                cancelButton = (TextView) dialogView.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_cancel"));
                // Overrides whatever cancel text the layout defines.
                cancelButton.setText("取消");

                // The handler is attached only when a listener exists, because the handler calls
                // it without a check.
                if (okListener != null) {
                    okButton.setOnClickListener(new OkDisableClickListener(this));
                }

                if (cancelListener != null) {
                    cancelButton.setOnClickListener(new CancelDisableClickListener(this));
                }
                // With both flags off, neither a back press nor an outside tap closes the dialog,
                // so only the listeners can dismiss it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);

                dialog.setContentView(dialogView);
                return dialog;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Builds the service dialog. It inflates ml_service_dialog with 20-pixel side margins,
         * styles the message text, and wires buttons that stay clickable after each tap.
         */
        public PrivacyCustomDialog createCommon() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            try {
                dialog = new PrivacyCustomDialog(context,
                        ResourceHelper.getIdentifier(context, "R.style.Dialog_tt"));
                LinearLayout.LayoutParams paramsRoot = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


                dialogView = inflater.inflate(
                        ResourceHelper.getIdentifier(context, "R.layout.ml_service_dialog"), null);

                // Margins are raw pixels. The same params object is used again for the final
                // setContentView call.
                paramsRoot.setMargins(20,0,20,0);
                dialogView.setLayoutParams(paramsRoot);
                dialog.addContentView(dialogView, paramsRoot);

                okButton = (TextView) dialogView.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_ok"));
                cancelButton = (TextView) dialogView.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_cancel"));
                serviceTextView = (TextView) dialogView.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_textService"));
                privacyTextView = (TextView) dialogView.findViewById(ResourceHelper.getIdentifier(context, "R.id.btn_textPrivacy"));
                titleView =  (TextView) dialogView.findViewById(ResourceHelper.getIdentifier(context,"R.id.title"));

                // If building the message fails, the error is printed and the dialog is still
                // returned with its buttons wired, just without the styled text.
                try {
                    String content;
                    if (StringUtils.isNullorEmpty(this.messageText)) {
                        content = context.getResources().getString(ResourceHelper.getIdentifier(context, "R.string.ml_custom_privacy_text1"));
                    } else {
                        content = this.messageText;
                    }
                    // An empty text skips all styling, so the message view keeps whatever text the
                    // layout gives it.
                    if (!TextUtils.isEmpty(content)) {
                        TextView tv = (TextView) dialogView.findViewById(ResourceHelper.getIdentifier(context, "R.id.textMessage_text"));
                        SpannableStringBuilder style = new SpannableStringBuilder();
                        // 设置文本
                        style.append(content);
                        // 设置部分文本点击事件
                        ClickableSpan serviceClick = new ServiceAgreementSpan(this);
                        ClickableSpan privacyClick = new PrivacyPolicySpan(this);
                        ClickableSpan childPrivacyClick = new ChildPrivacySpan(this);
                        // indexOf finds only the first occurrence, so a title that appears again
                        // later in the text gets no link.
                        int serviceIndex = content.indexOf("《服务协议》");
                        int privacyIndex = content.indexOf("《隐私政策》");
                        // Both titles must be present. If only one is found, neither one becomes a
                        // link.
                        if (serviceIndex != -1 && privacyIndex != -1) {
                            // 6 is the length of the bracketed title. For content
                            // "请阅读《服务协议》和《隐私政策》", serviceIndex is 3 and covers 3..9, and
                            // privacyIndex is 10 and covers 10..16.
                            style.setSpan(serviceClick, serviceIndex, serviceIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            style.setSpan(new StyleSpan(Typeface.BOLD), serviceIndex, serviceIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                            style.setSpan(privacyClick, privacyIndex, privacyIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            style.setSpan(new StyleSpan(Typeface.BOLD), privacyIndex, privacyIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv.setText(style);

                            // These are added after the first setText. The setText near the end
                            // sets the builder again, so the color spans do show.
                            style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff8800")), serviceIndex, serviceIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff8800")), privacyIndex, privacyIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        // The check matches the bare phrase, but the span needs the bracketed
                        // form. Without the brackets, the index is -1 and nothing is styled.
                        if(content.contains("儿童个人信息保护指引")){
                            int childPrivacyIndex = content.indexOf("《儿童个人信息保护指引》");
                            if(childPrivacyIndex != -1){
                                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ffff8800"));
                                // 12 is the length of the bracketed guide title, brackets
                                // included.
                                style.setSpan(childPrivacyClick, childPrivacyIndex, childPrivacyIndex + 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                style.setSpan(new StyleSpan(Typeface.BOLD), childPrivacyIndex, childPrivacyIndex + 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                style.setSpan(span, childPrivacyIndex, childPrivacyIndex + 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }


                        // The endsWith check keeps the span from being empty. index+8 is the first
                        // character after the 8-character label, so for "...权限和信息包括：相机" only "相机"
                        // is colored.
                        if(content.contains("权限和信息包括：") && !content.endsWith("权限和信息包括：")){
                            int index = content.indexOf("权限和信息包括：");
                            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ff708090"));//青石色
                            style.setSpan(span, index+8, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        // Text containing this statement switches the dialog into a confirmation
                        // form: 15sp message text, new labels on both buttons, and a new title.
                        if(content.contains("隐私政策及数据权限的声明")){
                            tv.setTextSize(15);
                            cancelButton.setText("取消授权");
                            okButton.setText("我再想想");
                            titleView.setText("温馨提示");
                        }

                        // Without LinkMovementMethod the ClickableSpans never get taps.
                        tv.setMovementMethod(LinkMovementMethod.getInstance()); //开始响应点击事件
                        tv.setText(style);// 设置内容
                        // A transparent highlight stops a tapped link from showing a selection
                        // background.
                        tv.setHighlightColor(Color.TRANSPARENT);

                    }
                } catch (Exception e) {
                    System.out.println("errrrrrr:" + e.getMessage());
                    e.printStackTrace();
                }

                // Unlike create, these handlers keep the buttons clickable, so the listeners can
                // be called more than once.
                if (okListener != null) {
                    okButton.setOnClickListener(new OkClickListener(this));
                }
                if (cancelListener != null) {
                    cancelButton.setOnClickListener(new CancelClickListener(this));
                }


                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(dialogView, paramsRoot);
                return dialog;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Stores the four listeners and returns this for chaining. The service and privacy spans
         * call their listeners without a check, so they must be set whenever the message contains
         * those titles.
         */
        public Builder setPositiveButton(int textId,
                                         DialogInterface.OnClickListener okListener,
                                         DialogInterface.OnClickListener cancelListener,
                                         DialogInterface.OnClickListener serviceListener,
                                         DialogInterface.OnClickListener privacyListener) {
            this.okListener = okListener;
            this.cancelListener = cancelListener;
            this.serviceListener = serviceListener;
            this.privacyListener = privacyListener;
            return this;
        }

        /**
         * Leaves childPrivacyListener unchanged, so a children's-guide link does nothing unless a
         * listener was set earlier.
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener okListener,
                                         DialogInterface.OnClickListener cancelListener,
                                         DialogInterface.OnClickListener serviceListener,
                                         DialogInterface.OnClickListener privacyListener) {
            this.okListener = okListener;
            this.cancelListener = cancelListener;
            this.serviceListener = serviceListener;
            this.privacyListener = privacyListener;

            return this;
        }

        /**
         * Also sets the child-privacy listener that ChildPrivacySpan calls when its link is
         * tapped.
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener okListener,
                                         DialogInterface.OnClickListener cancelListener,
                                         DialogInterface.OnClickListener serviceListener,
                                         DialogInterface.OnClickListener privacyListener,
                                         DialogInterface.OnClickListener childPrivacyListener) {
            this.okListener = okListener;
            this.cancelListener = cancelListener;
            this.serviceListener = serviceListener;
            this.privacyListener = privacyListener;
            this.childPrivacyListener = childPrivacyListener;

            return this;
        }
    }
}
