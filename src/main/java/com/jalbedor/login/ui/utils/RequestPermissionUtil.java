package com.jalbedor.login.ui.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Runtime permissions: answers the listener at once when all are granted, otherwise asks and
 * answers from the Activity's onRequestPermissionsResult (BaseActivity forwards it here).
 */
public class RequestPermissionUtil {

    public interface OnHzhPermissionListener {
        void onHzhPermissionGrantedListener(int requestCode, String[] permission);

        void onHzhPermissionDenitedListener(int requestCode, String[] permission);
    }

    // Listeners waiting for the system's answer, by request code.
    private static final HashMap<Integer, OnHzhPermissionListener> PENDING = new HashMap<>();

    public void requestPermissions(Activity activity, String[] permissions, int requestCode, OnHzhPermissionListener listener) {
        // Below Android 6 permissions are granted at install, so the listener is answered at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onHzhPermissionGrantedListener(requestCode, permissions);
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onHzhPermissionGrantedListener(requestCode, permissions);
            return;
        }
        // Stored before asking, so the answer always finds its listener.
        PENDING.put(requestCode, listener);
        // Only the missing permissions are asked for, so the answer lists just those.
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    /** The Activity's permission answer: granted when every asked permission was granted, else denied with the refused ones. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Removed so each listener is answered once; unknown or repeated codes are ignored.
        OnHzhPermissionListener listener = PENDING.remove(requestCode);
        if (listener == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // When grantResults is shorter than permissions, the unanswered ones count as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty answer means the request was interrupted: nothing was granted.
        if (permissions.length > 0 && denied.isEmpty()) {
            // Passes the permissions of this answer, which are only the ones that were missing.
            listener.onHzhPermissionGrantedListener(requestCode, permissions);
        } else {
            listener.onHzhPermissionDenitedListener(requestCode, denied.toArray(new String[0]));
        }
    }
}
