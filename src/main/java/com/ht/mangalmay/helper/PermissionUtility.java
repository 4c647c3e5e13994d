/*
 * Checks and requests a single runtime permission through the AndroidX compatibility helpers.
 */
package com.ht.mangalmay.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtility {

    public static boolean checkPermission(Context context, String permission) {
        // Only a granted result counts as true; a denied permission gives false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // The context must be an Activity; 123 is the code its onRequestPermissionsResult handles.
    public static void requestPermission(Context context, String permission) {
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, 123);
    }
}
