/*
 * Estimates whether the device shows an on-screen navigation bar. From API 17 it compares the full
 * screen size from DeviceUtils with the display metrics, which leave out system decoration. Older
 * versions check the permanent menu key instead. The visibility-change listener does nothing.
 */
package com.talnemex.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.talnemex.libdeviceutils.DeviceUtils;

public class NavigationBarUtils implements View.OnSystemUiVisibilityChangeListener {

    public static boolean hasSoftNavigationBar(Context context) {
        boolean result = false;
        if(Build.VERSION.SDK_INT >= 17){
            // The branches differ: from API 17 true means the display metrics are smaller than the full
            // screen size; below 17 true means a permanent menu key exists.
            result = hasNavigationBarSpace(context);
        } else {
            result = ViewConfiguration.get(context)
                    .hasPermanentMenuKey();
        }
        return result;
    }

    private static boolean hasNavigationBarSpace(Context context) {
        final Point screenSize = DeviceUtils.getScreenSize(context);
        final int screenHeight = screenSize.y;
        final int screenWidth = screenSize.x;
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        boolean softwareKeys = false;
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // A gap on either axis counts, so a side bar in landscape is also detected. Example:
        // screen 1080 by 1920 with metrics 1080 by 1794 gives a height gap of 126, so true.
        softwareKeys =  (screenWidth - displayWidth) > 0 || (screenHeight - displayHeight) > 0;
        return softwareKeys;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
    }
}
