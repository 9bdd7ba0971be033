/*
 * Reports which of a fixed set of runtime permissions this app currently lacks.
 */
package ru.alleno.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsHelper {
    /**
     * The result keeps the order of the array below and is empty when every permission is granted.
     */
    public static String[] getListPermissionsDenied(Context context) {
        String[] arrPermisions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECORD_AUDIO
        };
        List<String> listPermissions = new ArrayList<>();
        for (String permission: arrPermisions) {
            if (checkPermissionDenied(context, permission)) {
                listPermissions.add(permission);
            }
        }
        return listPermissions.toArray(new String[0]);
    }

    /**
     * Returns true when the permission is not granted, so callers test for denial rather than for
     * a grant.
     */
    public static boolean checkPermissionDenied(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED;
    }
}
