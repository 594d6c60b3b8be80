/*
 * Until updateDisplaySettings runs, density comes from the system resources, screenWidth is 0 and
 * getScreenInitialised reports false. Callers can check that flag before trusting the width.
 */
package com.ixlavio.kinesis.helperclasses;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen width and density, read once from the first activity; scaleIt turns dp into pixels.
 */
public class DisplayHelper {

    public static final DisplayHelper instance = new DisplayHelper();

    private boolean screenInitialised = false;
    private int screenWidth = 0;
    private float density = android.content.res.Resources.getSystem().getDisplayMetrics().density;

    public static DisplayHelper getInstance() {
        return instance;
    }

    public void updateDisplaySettings(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        density = metrics.density;
        screenInitialised = true;
    }

    public int scaleIt(int dp) {
        // The result is rounded to the nearest pixel. For example, 10 dp at density 2.75 gives
        // 27.5, which rounds to 28.
        return Math.round(dp * density);
    }

    public boolean getScreenInitialised() {
        return screenInitialised;
    }

    public int getScreenWidth() {
        return screenWidth;
    }
}
