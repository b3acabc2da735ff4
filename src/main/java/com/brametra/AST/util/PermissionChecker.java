package com.brametra.AST.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionChecker {
    private Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    /**
     * Checks if permission is granted, returns true if permission missing,
     * false otherwise
     *
     * @param permission android manifest permission
     * @return true if the permission is denied
     */
    private boolean isPermissionMissing(String permission) {
        int status = ContextCompat.checkSelfPermission(context, permission);
        // Only PERMISSION_DENIED counts as missing. Any other status is treated as granted.
        return status == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Returns true at the first denied permission and stops checking the rest. With no arguments
     * it returns false.
     */
    public boolean hasMissingPermission(String... permissions) {
        for (String permission : permissions) {
            if (isPermissionMissing(permission)) {
                return true;
            }
        }
        return false;
    }
}
