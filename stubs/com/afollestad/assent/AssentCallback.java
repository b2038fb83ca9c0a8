// Stand-in for the Assent library's AssentCallback (not served as a jar).
package com.afollestad.assent;

public interface AssentCallback {
    void onPermissionResult(PermissionResultSet result);
}
