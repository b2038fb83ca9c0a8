// Stand-in for the Assent library's Assent (not served as a jar): runtime permission checks and
// requests through the current AssentActivity.
package com.afollestad.assent;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.SparseArray;

public class Assent {

    private static Activity activity;
    private static final SparseArray<AssentCallback> callbacks = new SparseArray<>();

    public static void setActivity(Activity current) {
        activity = current;
    }

    public static boolean isPermissionGranted(String permission) {
        return activity.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(AssentCallback callback, int requestCode, String... permissions) {
        callbacks.put(requestCode, callback);
        activity.requestPermissions(permissions, requestCode);
    }

    static void handleResult(int requestCode, int[] grantResults) {
        AssentCallback callback = callbacks.get(requestCode);
        if (callback == null)
            return;
        callbacks.remove(requestCode);
        callback.onPermissionResult(new PermissionResultSet(grantResults));
    }
}
