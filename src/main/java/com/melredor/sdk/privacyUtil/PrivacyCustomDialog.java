package com.melredor.sdk.privacyUtil;

import android.app.Dialog;
import android.content.Context;

import com.melredor.sdk.utils.CustomDialogShow;

/**
 * Dialog type built by PrivacyCustomDialog$Builder.
 */
public class PrivacyCustomDialog extends CustomDialogShow {
    public PrivacyCustomDialog(Context context) {
        super(context);
    }

    public PrivacyCustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Only forwards to CustomDialogShow.
     */
    @Override
    public void setFullDialog(Dialog dialog) {
        super.setFullDialog(dialog);
    }
}
