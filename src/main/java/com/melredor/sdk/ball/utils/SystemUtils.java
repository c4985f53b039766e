/*
 * Converts dp to px, rounded to the nearest: 10 dp at density 1.5 gives 15.
 */
package com.melredor.sdk.ball.utils;

import android.content.Context;

public class SystemUtils {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
