/*
 * Dialog click listener whose onClick body is empty.
 */
package com.melredor.sdk.utils;

import android.content.DialogInterface;

final class NoopClickListener implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialog, int which) {
    }
}
