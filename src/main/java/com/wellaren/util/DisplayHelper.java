/*
 * Converts dp to pixels by screen density, rounding: 5 dp at density 1.5 gives 8.
 */
package com.wellaren.util;

import android.content.Context;

public final class DisplayHelper {
    private DisplayHelper() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
