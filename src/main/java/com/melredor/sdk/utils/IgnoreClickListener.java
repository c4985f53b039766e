/*
 * Dialog button listener whose click handler does nothing at all.
 */
package com.melredor.sdk.utils;

import android.content.DialogInterface;

final class IgnoreClickListener implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialog, int which) {

    }
}
