// Stand-in for Wikitude's PermissionManager, which can't run here because the Wikitude AR and image-recognition
// SDK is not served by any registry this build reaches. Checks and asks for permissions with Android's own calls.
package com.wikitude.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionManager {
    public interface PermissionManagerCallback {
        void permissionsGranted(int requestCode);

        void permissionsDenied(String[] deniedPermissions);

        void showPermissionRationale(int requestCode, String[] permissions);
    }

    private final Map<Integer, Activity> activities = new HashMap<>();
    private final Map<Integer, PermissionManagerCallback> callbacks = new HashMap<>();

    /**
     * Granted: permissionsGranted at once. Otherwise the rationale is asked for when Android says to show one, else
     * Android's permission request is made; its result comes back through onRequestPermissionsResult.
     */
    public void checkPermissions(Activity activity, String[] permissions, int requestCode, PermissionManagerCallback callback) {
        List<String> missing = new ArrayList<>();
        boolean rationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missing.isEmpty()) {
            callback.permissionsGranted(requestCode);
            return;
        }
        activities.put(requestCode, activity);
        callbacks.put(requestCode, callback);
        String[] asked = missing.toArray(new String[0]);
        if (rationale) {
            callback.showPermissionRationale(requestCode, asked);
        } else {
            ActivityCompat.requestPermissions(activity, asked, requestCode);
        }
    }

    /** The user accepted the rationale: ask Android now. */
    public void positiveRationaleResult(int requestCode, String[] permissions) {
        Activity activity = activities.get(requestCode);
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        activities.remove(requestCode);
        PermissionManagerCallback callback = callbacks.remove(requestCode);
        if (callback == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            callback.permissionsGranted(requestCode);
        } else {
            callback.permissionsDenied(denied.toArray(new String[0]));
        }
    }
}
