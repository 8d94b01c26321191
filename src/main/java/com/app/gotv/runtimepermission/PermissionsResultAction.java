package com.app.gotv.runtimepermission;

import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

/**
 * What to do once the permissions asked through PermissionsManager are answered:
 * onGranted when every one of them is granted, onDenied for the first one refused.
 */
public abstract class PermissionsResultAction {

    /* permissions still waiting for an answer */
    private final Set<String> permissions = new HashSet<>();

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    synchronized void registerPermissions(Set<String> asked) {
        permissions.addAll(asked);
    }

    /**
     * @return true when the action is done (all granted, or one denied)
     */
    synchronized boolean onResult(String permission, int result) {
        return onResult(permission, result == PackageManager.PERMISSION_GRANTED ? Permissions.GRANTED : Permissions.DENIED);
    }

    private boolean onResult(String permission, Permissions result) {
        if (!permissions.remove(permission)) {
            // another action's permission
            return false;
        }
        if (result == Permissions.GRANTED) {
            if (permissions.isEmpty()) {
                onGranted();
                return true;
            }
            return false;
        }
        onDenied(permission);
        return true;
    }
}
