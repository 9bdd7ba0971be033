/*
 * Checks a runtime permission and asks for it when needed; before Android M permissions are
 * granted at install, so the method simply returns true there.
 */
package ru.alleno.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class Permissions {
    static int MY_PERMISSION=0;
    public static  boolean check(Activity activity, String str_permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), str_permission)
                    != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, str_permission)) {
                // The request is asynchronous and skipped when a rationale should be shown; each
                // call takes a new request code from the shared counter.
                ActivityCompat.requestPermissions(activity, new String[]{str_permission},MY_PERMISSION++);
            }
            // Reflects the state right now, so the call that triggers a request returns false.
            return ContextCompat.checkSelfPermission(activity.getApplicationContext(), str_permission)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            Log.v("TAG","Permission"+str_permission+ " is granted");
        }
        return true;
    }

}
