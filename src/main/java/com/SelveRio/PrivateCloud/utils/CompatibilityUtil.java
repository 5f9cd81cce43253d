package com.SelveRio.PrivateCloud.utils;

import android.content.res.Configuration;
import android.os.Build;

import com.SelveRio.PrivateCloud.App;

public class CompatibilityUtil {
    /**
     * Kindle Fire devices have no Wi-Fi settings screen of their own.
     */
    public static boolean isKindleFire() {
        return Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.startsWith("Kindle Fire") || Build.MODEL.startsWith("KF"));
    }

    /**
     * A phone has a small or normal screen; large and extra large screens are tablets.
     */
    public static boolean isPhone() {
        int size = App.getAppResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
