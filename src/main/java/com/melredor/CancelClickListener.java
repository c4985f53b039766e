/*
 * Finishes the activity passed to the constructor on any click; the clicked view itself is not
 * used.
 */
package com.melredor;

import android.app.Activity;
import android.view.View;

// Close button of the customer service page.
final class CancelClickListener implements View.OnClickListener {
    final Activity activity;

    CancelClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
