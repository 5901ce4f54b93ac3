package com.mivorio.app.util;

import android.app.Activity;

public class DisplayHelper {

    // The activity's display width in pixels.
    public static int measure(Activity activity) {
        // Follows the current orientation, so the value changes after a rotation.
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
