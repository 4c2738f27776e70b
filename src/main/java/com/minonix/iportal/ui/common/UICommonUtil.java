/*
 * Converts density-independent pixels to whole screen pixels.
 */
package com.minonix.iportal.ui.common;

import android.content.Context;

public class UICommonUtil {

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds: 10 dp at density 1.5 gives 15.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
