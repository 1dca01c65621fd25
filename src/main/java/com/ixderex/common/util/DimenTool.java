/*
 * Converts dp lengths to pixels using the display density.
 */
package com.ixderex.common.util;

import android.content.Context;

public class DimenTool {

    /** dp to pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 3dp at density 1.5 gives 5.
        return (int) (dp * density + 0.5f);
    }
}
