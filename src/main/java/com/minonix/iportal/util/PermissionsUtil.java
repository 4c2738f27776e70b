package com.minonix.iportal.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {

    public static final int REQUEST_DANGEROUS_PERMISSIONS = 1001;

    /** Phone state for the device id, storage for message files and crash logs. */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public interface PermissionsCallback {
        void onResult(Object object);
    }

    /**
     * Runs onGranted at once when every permission is granted; else requests the missing ones, and
     * the answer comes to the activity's onRequestPermissionsResult.
     */
    public static void checkXPermissions(Activity activity, Runnable onGranted) {
        List<String> notGranted = notGranted(activity);
        if (notGranted.isEmpty()) {
            onGranted.run();
        } else {
            ActivityCompat.requestPermissions(activity, notGranted.toArray(new String[0]), REQUEST_DANGEROUS_PERMISSIONS);
        }
    }

    /** Hands the callback the list of the permissions still not granted. */
    public static void checkPermissionsIsAllGranted(Activity activity, PermissionsCallback callback) {
        callback.onResult(notGranted(activity));
    }

    private static List<String> notGranted(Activity activity) {
        List<String> notGranted = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        return notGranted;
    }
}
