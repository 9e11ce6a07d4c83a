/*
 * Checks which of the requested permissions are not yet granted and asks the system only for
 * those, through a one-shot ActivityResultRegistry entry. It then reports onGranted or onDenied to
 * the listener.
 */
package com.android.framework.utils;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Asks for runtime permissions and tells a listener whether all of them were granted.
 */
public final class PermissionRequest {

    public interface PermissionRequestListener {
        /** Every permission asked for is granted. */
        void onGranted();

        /** At least one permission was refused. */
        void onDenied();
    }

    private PermissionRequest() {
    }

    public static void request(ComponentActivity activity, final PermissionRequestListener listener, String... permissions) {
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Example: with fine location granted and coarse location not granted, only coarse
            // location is asked for.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Reached synchronously, with no dialog, when every permission is already granted or
            // none was passed.
            listener.onGranted();
            return;
        }
        // requestPermissions runs through the registry; its onRequestPermissionsResult lands here.
        final ActivityResultLauncher<?>[] self = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> launcher = activity.getActivityResultRegistry().register(
                "framework_permission_" + UUID.randomUUID(),
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    // Each registration serves one request and removes itself when its result
                    // arrives.
                    self[0].unregister();
                    for (String permission : missing) {
                        // A missing map entry counts as refused, the same as false.
                        if (!Boolean.TRUE.equals(result.get(permission))) {
                            listener.onDenied();
                            return;
                        }
                    }
                    listener.onGranted();
                });
        // Stored before launch so that the callback can reach its own launcher.
        self[0] = launcher;
        launcher.launch(missing.toArray(new String[0]));
    }
}
