/*
 * Models one entry in a list of device-state warnings, each identified by one of the NAD_ ID
 * constants. The constructor and reCheck run getState for the ID and store the opposite in the
 * "contains" flag, so true means the problem is present. The checks share static flags in
 * NotificationAlertDialog: the installed check (ID 1) records whether the MDM package exists, the
 * availability check (ID 2) reads that flag, and both gate IDs 6 and 9. IDs 1 and 2 must therefore
 * be checked first for those later checks to use current values. Clicks are passed to the supplied
 * onClickWorker.
 */
package ru.alleno.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.util.Log;
import android.view.View;

import ru.alleno.agentp2.AndroidGo.AndroidGo;
import ru.alleno.dialogs.HuaweiBatteryOptimizationsDialog;
import ru.alleno.dialogs.MIUIBatteryOptimizationsDialog;
import ru.alleno.dialogs.NotificationAlertDialog;

public class Notification {

    public static final int NAD_MDMisNotInstalled_ID = 1;
    public static final int NAD_MDMisUnavailable_ID = 2;
    public static final int NAD_DoNotKeepActivitiesActivated_ID = 3;
    public static final int NAD_NotificationsAreDisabled_ID = 4;
    public static final int NAD_ProgrammerModeIsActivated = 5;
    public static final int NAD_MDMHaventPermissions_ID = 6;
    public static final int NAD_Agentp2HaventPermissions_ID = 7;
    public static final int NAD_Agentp2BatteryOptimizations_ID = 8;
    public static final int NAD_HuaweiBatteryOptimizations_ID = 9;
    public static final int NAD_MIUI12BatteryOptimizations_ID = 10;
    public static final int NAD_Agentp2HaventOverlayPermission_ID = 11;

    /**
     * Set once the matching battery-optimization dialog has been shown. Nothing here resets them,
     * so each dialog appears at most once per process.
     */
    public static boolean isHuaweiOptimisationChecked = false;
    public static boolean isMIUI12OptimisationChecked = false;
    private boolean _isImportant;
    private boolean _isContains;
    /**
     * Starts equal to _isContains but changes only through setContained, so it can keep an earlier
     * value after reCheck updates _isContains.
     */
    private boolean _isContained;
    private Spannable _notificationName;
    private onClickWorker _onClickListner;
    private int _notifyID;

    public Notification (boolean isImportant, Spannable notificationName, onClickWorker onClkListner, Context context, int notifyID){
        _isImportant = isImportant;
        _notificationName = notificationName;
        // getState returns true when the checked condition is fine, so the negation marks the
        // warning as present when the check fails.
        _isContains = !getState(context, notifyID);
        _isContained = _isContains;
        _onClickListner = onClkListner;
        _notifyID = notifyID;
    }

    public void onClck (View view, Notification notification) {
        _onClickListner.worker(view, notification);
    }

    public interface onClickWorker{
        void worker(View view, Notification notification);
    }

    public void setContains(boolean flag) {
        _isContains = flag;
    }

    public void setContained(boolean flag) {
        _isContained = flag;
    }

    public void setNotificationName(Spannable text) {
        _notificationName = text;
    }

    public boolean getContains() {
        return _isContains;
    }

    public boolean getContained() {
        return _isContained;
    }

    public boolean getImportant() {
        return _isImportant;
    }

    public Spannable getNotificationName() {
        return _notificationName;
    }

    /**
     * Uses the ID of the passed notification, not this object's ID, but writes the result into
     * this object.
     */
    public void reCheck(Context context, Notification notif)
    {
        _isContains = !getState(context, notif._notifyID);
    }

    /**
     * Chooses the check by ID. An unknown ID leaves state false, so its warning counts as present.
     * Example: for ID 2 with the MDM not installed, state is true, so only the not-installed entry
     * is shown as present.
     */
    private boolean getState(Context context, int notifID){
        boolean state = false;
        if (notifID == NAD_MDMisNotInstalled_ID)
            if (isMDMInstalled(context)){
                state = true;
                NotificationAlertDialog._isMDMInstalled = true;
            }
            else
                NotificationAlertDialog._isMDMInstalled = false;
        else if (notifID == NAD_MDMisUnavailable_ID) {
            if (NotificationAlertDialog._isMDMInstalled) {
                NotificationAlertDialog._isMDMAvailable = isMDMAvailable(context);
                state = NotificationAlertDialog._isMDMAvailable;
            }
            else{
                state = true;
            }
        }
        else if (notifID == NAD_MDMHaventPermissions_ID) {
            if (NotificationAlertDialog._isMDMAvailable && NotificationAlertDialog._isMDMInstalled){
                if (!IsMdmHaveAllPermissions(context)){
                    // When the MDM lacks permissions, the Huawei dialog takes priority over the
                    // MIUI one. Each dialog is offered only if its system package is found and it
                    // has not been shown before.
                    if ((PackageUtils.checkPackageExisting(context, "com.huawei.systemmanager")) && !isHuaweiOptimisationChecked) {
                        HuaweiBatteryOptimizationsDialog optimisationsDialog = new HuaweiBatteryOptimizationsDialog(context);
                        optimisationsDialog.show();
                        isHuaweiOptimisationChecked = true;
                    } else if (PackageUtils.checkPackageExisting(context, "com.miui.powerkeeper") && !isMIUI12OptimisationChecked) {
                        MIUIBatteryOptimizationsDialog optimisationsDialog = new MIUIBatteryOptimizationsDialog(context, "ru.alleno.mdm");
                        optimisationsDialog.show();
                        isMIUI12OptimisationChecked = true;
                    }
                }
                // Permissions are queried again here, so the state reflects them at this point
                // rather than the result from before the dialog.
                state = IsMdmHaveAllPermissions(context);
            }
            else {
                state = true;
            }

        }
        else if (notifID == NAD_HuaweiBatteryOptimizations_ID) {
            if (NotificationAlertDialog._isMDMAvailable && NotificationAlertDialog._isMDMInstalled) {
                state = IsMdmHaveAllPermissions(context);
            }
            else {
                state = true;
            }
        }
        else if (notifID == NAD_MIUI12BatteryOptimizations_ID) {
            // A device without the MIUI power-keeper package counts as fine. Otherwise the app
            // must be on the battery-optimization whitelist, or state stays false.
            if (!PackageUtils.checkPackageExisting(context, "com.miui.powerkeeper") || checkDozeModeWhiteList(context)) state = true;
        }
        else if (notifID == NAD_DoNotKeepActivitiesActivated_ID){
            state = isDoNotKeepActivitiesSettingEnabled(context);
        }
        else if (notifID == NAD_NotificationsAreDisabled_ID){
            state = isNotificationsEnabled(context);
        }
        else if (notifID == NAD_ProgrammerModeIsActivated){
            state = isProgrammerSettingsEnabled(context);
        }
        else if (notifID == NAD_Agentp2HaventPermissions_ID){
            state = isPermissionsGranted(context);
        }
        else if (notifID == NAD_Agentp2HaventOverlayPermission_ID){
            // Below API 23 the overlay warning always counts as present. On devices where
            // AndroidGo reports the model, it counts as granted without asking the system.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) state = false;
            else {
                if (!AndroidGo.instance.isModel()) {
                    state = isOverlayPermissionGranted(context);
                }
                else {
                    state = true;
                }
            }
        }
        else if (notifID == NAD_Agentp2BatteryOptimizations_ID){
            state = checkDozeModeWhiteList(context);
        }
        return state;
    }

    private boolean isMDMInstalled(Context context){
        return PackageUtils.checkPackageExisting(context, "ru.alleno.mdm");
    }

    private boolean isMDMAvailable(Context context){
        // A null cursor from the MDM's content provider means it is not reachable. A returned
        // cursor is closed at once because only its existence matters.
        Uri mdmProvider = Uri.parse("content://ru.alleno.mdm.MdmProvider/GetDeviceId");
        Cursor c = context.getContentResolver().query(mdmProvider, null, null, null, "");
        boolean available = true;
        if (c == null) {
            available = false;
        }
        else{
            c.close();
        }
        return available;
    }

    private boolean IsMdmHaveAllPermissions(Context context){
        return PackageUtils.CheckPackagePermissions(context, "ru.alleno.mdm");
    }

    private boolean isDoNotKeepActivitiesSettingEnabled(Context context){
        // The value defaults to 0 when the setting is absent. The method returns true when the
        // value is anything other than 1, which means the option is off.
        int alwaysFinishActivitiesInt = Settings.System.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        return alwaysFinishActivitiesInt != 1;
    }

    private boolean isNotificationsEnabled(Context context){
        return NotificationsUtils.isNotificationEnabled(context);
    }

    private boolean isProgrammerSettingsEnabled(Context context){
        // Returns true, meaning no warning, unless developer options report exactly 1. An absent
        // setting reads as 0.
        int isPMModeActiveInt = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED , 0);
        return isPMModeActiveInt != 1;
    }

    /**
     * Returns false as soon as any permission from the denied list is still denied. An empty list
     * gives true.
     */
    private boolean isPermissionsGranted(Context context){
        boolean granted = false;
        String[] arrPermissions = PermissionsHelper.getListPermissionsDenied(context);
        for (String permission: arrPermissions) {
            if (PermissionsHelper.checkPermissionDenied(context, permission))
                return granted;
        }
        granted = true;
        return granted;
    }

    @RequiresApi (Build.VERSION_CODES.M)
    private boolean isOverlayPermissionGranted(Context context)
    {
        return Settings.canDrawOverlays(context);
    }

    private boolean checkDozeModeWhiteList(Context context)
    {
        boolean whiteListed = true;

        // Below API 23 there is no battery-optimization whitelist, so the app counts as
        // whitelisted. A null PowerManager is logged and also leaves the result true.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                whiteListed = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
            }
            else {
                Log.e("agentp2", "checkDozeModeWhiteList: Get PowerManager from SystemService is fail!");
            }
        }

        return whiteListed;
    }
}
