// Stand-in for the Assent library's PermissionResultSet (not served as a jar): the results of one
// permission request.
package com.afollestad.assent;

import android.content.pm.PackageManager;

public class PermissionResultSet {

    private final int[] grantResults;

    PermissionResultSet(int[] grantResults) {
        this.grantResults = grantResults;
    }

    // An interrupted request has no results and grants nothing.
    public boolean allPermissionsGranted() {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return grantResults.length > 0;
    }
}
