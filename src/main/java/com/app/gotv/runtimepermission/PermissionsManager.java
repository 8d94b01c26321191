package com.app.gotv.runtimepermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Class : PermissionsManager
 * Asks for runtime permissions and hands the answer to the waiting PermissionsResultAction.
 * An activity that asks passes its onRequestPermissionsResult on to notifyPermissionsChange.
 */
public class PermissionsManager {

    private static final int REQUEST_CODE_PERMISSIONS = 1001;
    private static PermissionsManager permissionsManager = null;
    private final List<PermissionsResultAction> pendingActions = new ArrayList<>();

    public static synchronized PermissionsManager getInstance() {
        if (permissionsManager == null) {
            permissionsManager = new PermissionsManager();
        }
        return permissionsManager;
    }

    public synchronized boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions not granted yet; when all are granted already, action.onGranted runs at once.
     */
    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        Set<String> missing = new LinkedHashSet<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        action.registerPermissions(missing);
        pendingActions.add(action);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
    }

    /**
     * The answer of the system, from the activity's onRequestPermissionsResult.
     */
    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        // a copy, as an action may ask again from onGranted or onDenied
        for (PermissionsResultAction action : new ArrayList<>(pendingActions)) {
            for (int i = 0; i < permissions.length && i < results.length; i++) {
                if (action.onResult(permissions[i], results[i])) {
                    pendingActions.remove(action);
                    break;
                }
            }
        }
    }
}
