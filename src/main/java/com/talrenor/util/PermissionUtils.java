package com.talrenor.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helpers for activities.
 */
public class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * Returns true when every permission is already granted. Otherwise asks for the missing ones
     * with requestCode (the answer arrives in onRequestPermissionsResult) and returns false.
     */
    public static boolean checkAndApplyfPermissionActivity(Activity activity, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        return false;
    }

    /**
     * True when there is at least one result and every result is PERMISSION_GRANTED. An empty
     * array means the request was cancelled.
     */
    public static boolean checkPermission(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tells the user which of these permissions are still not granted, by their short names (the
     * part after the last dot).
     */
    public static void showPermissionsToast(Activity activity, String[] permissions) {
        StringBuilder names = new StringBuilder();
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                    continue;
                }
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(permission.substring(permission.lastIndexOf('.') + 1));
            }
        }
        Tools.showShortToast(activity, "Permission required: " + names);
    }
}
