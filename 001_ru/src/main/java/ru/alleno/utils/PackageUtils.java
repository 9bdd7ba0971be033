/*
 * Package helpers built on PackageManager, plus installation of the APK bundled as a raw resource.
 * installPackageFromRes first copies that resource to a file and only then opens the system
 * installer for it. checkPackageExisting counts a package as present only when it declares at
 * least one content provider. CheckPackagePermissions compares the permissions a package requests
 * with the list from getPermissionsArray.
 */
package ru.alleno.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import ru.alleno.agentp2.R;
import ru.alleno.permissions.Permissions;

public class PackageUtils {

    //Запускает диалог установки apk-файла и сообщает о результате
    public static boolean callApkInstall(Activity activity, String apkFileName, int requestCode) {

        // Returns true whenever no exception occurs, not when installation succeeds. The
        // installer's outcome comes back through onActivityResult with requestCode.
        Intent intent;
        boolean success = true;
        try {
            File apkFile = new File(apkFileName);
            if (Build.VERSION.SDK_INT >= 24) {//Android N
                Permissions.check(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                Permissions.check(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                Permissions.check(activity, Manifest.permission.REQUEST_INSTALL_PACKAGES);
                Permissions.check(activity, Manifest.permission.CAMERA);

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Uri uri = FileProvider.getUriForFile(activity.getApplicationContext(), "ru.alleno.agentp2", apkFile);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");

                PackageManager pm = activity.getPackageManager();
                // If no activity can handle the intent, nothing is started, yet the method still
                // reports success.
                if (intent.resolveActivity(pm) != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            Log.e("agentp2", "Can not call install intent");
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    //Проверяет, установлен ли заданный пакет
    public static boolean checkPackageExisting(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
            // A package that is installed but declares no content providers is treated the same as
            // a missing one.
            if (packageInfo.providers != null && packageInfo.providers.length > 0) {
                app_installed = true;
            } else
                app_installed = false;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static ArrayList getPermissionsArray() {
        ArrayList<String> permissionArray = new ArrayList<>();

        permissionArray.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionArray.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionArray.add(Manifest.permission.READ_PHONE_STATE);
        // Storage permissions are expected only below API 33, and background location only from
        // API 29.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissionArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionArray.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionArray.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

        return permissionArray;
    }

    //Проверяет, предоставлены ли заданному пакету все разрешения
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean CheckPackagePermissions(Context context, String packageName) {

        ArrayList permissionArray = getPermissionsArray();
        PackageManager pm = context.getPackageManager();
        boolean haveAllPermissions = true;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            // Only permissions that are both requested by the package and in the expected list are
            // checked. Example: a package requesting CAMERA and ACCESS_FINE_LOCATION has CAMERA
            // ignored, and returns false only if fine location is not granted. The two arrays
            // share indices. A missing package gives false.
            if (packageInfo.requestedPermissions != null && packageInfo.requestedPermissions.length > 0) {
                for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                    if (permissionArray.contains(packageInfo.requestedPermissions[i])
                            && (packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) == 0) {
                        return false;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            haveAllPermissions = false;
        }
        return haveAllPermissions;
    }

    //Копирует apk-файл из ресурсов во внутреннюю память устройства
    public static boolean copyApkFromRawResToInternal(Context context, String apkFilename) {
        boolean success = true;
        try {
            // Always copies R.raw.apmdm whatever the name is. apkFilename is only the destination
            // path.
            FileHelper.copyStream(context.getResources().openRawResource(R.raw.apmdm), new FileOutputStream(apkFilename));
        } catch (IOException e) {
            Log.e("agentp2", "Can not load resource apk file");
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    //Устанавливает пакет из ресурсов
    public static boolean installPackageFromRes(Activity activity, File apkFile, int requestCode) {
        // The && means the installer is started only after the copy succeeded.
        return copyApkFromRawResToInternal(activity, apkFile.getAbsolutePath())
            && callApkInstall(activity, apkFile.getAbsolutePath(), requestCode);
    }
}
