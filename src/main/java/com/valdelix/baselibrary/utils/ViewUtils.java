/*
 * Small view helpers for dp-to-pixel conversion, a visibility check and enabling with dimming.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.view.View;

public class ViewUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Enabled at full opacity, or disabled and dimmed. */
    public static void setEnabledByAlpha(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.4f);
    }
}
