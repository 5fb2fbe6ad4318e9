package com.android.mglibrary.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class MGPackageUtil {

    private MGPackageUtil() {
    }

    /**
     * The versionName from the manifest, or "" when the package info cannot be read or has none.
     */
    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MGLogUtil.error(MGPackageUtil.class, e.getMessage());
            return "";
        }
    }
}
