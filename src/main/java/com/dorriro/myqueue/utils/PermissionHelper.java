/*
 * Static helpers that check and request the storage, camera and fine-location runtime permissions
 * through the AndroidX compat classes, plus a generic request for any permission array. Each
 * dedicated request passes its own code so the activity's permission result callback can tell the
 * replies apart. A check counts anything other than PERMISSION_DENIED as granted.
 */
package com.dorriro.myqueue.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 *
 * 設備的權限管理 <-- SDK >= 23 才有用
 *
 */

public class PermissionHelper {
    public PermissionHelper() { }

    /** 在此請記得寫入你需要的參數 <--  */
    public static int REQUEST_WRITE_EXTERNAL_STORAGE = 0x001;
    public static int REQUEST_CAMERA = 0x002;

    /**
     * Has no initializer, so it is 0, which stays distinct from the codes 1 to 3; these fields are
     * not final and can be reassigned.
     */
    public static int REQUEST_PERMISSIONS;
    public static int REQUEST_LOCATION = 0x003;

    public static boolean isMarshmallowOrHigher() {
        // VERSION_CODES.M is API level 23, the first with runtime permission prompts.
        return (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M);
    }

    /** 儲存空間權限 <--  */
    public static boolean haveStorageStatePermission(Context context) {
        return (ContextCompat.checkSelfPermission(
            context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED);
    }
    public static void requestStorageStatePermission(Activity activity) {
        ActivityCompat.requestPermissions(
            activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
    }

    public static boolean haveCameraStatePermission(Context context) {
        return (ContextCompat.checkSelfPermission(
            context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED);
    }
    public static void requestCameraStatePermission(Activity activity) {
        ActivityCompat.requestPermissions(
            activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    /** 定位權限 <--  */
    public static boolean haveLocationStatePermission(Context context) {
        return (ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED);
    }
    public static void requestLocationStatePermission(Activity activity) {
        ActivityCompat.requestPermissions(
            activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
    }

    /**
     * 權限允許
     * @param activity 所在的 Context
     * @param permissions 需要允的權限
     * */
    public static void requestPermission(Activity activity, String[] permissions) {
        // Every call shares REQUEST_PERMISSIONS, so the result callback identifies these replies
        // only by the permissions array it gets back.
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSIONS);
    }
}
