package com.android.framework.utils;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.UUID;

/**
 * Starts an activity and hands its result straight to a callback, so the caller needs no
 * onActivityResult. Results travel through the host activity's ActivityResultRegistry.
 */
public final class StartForResultManager {

    public interface StartForResultCallback {
        /** data may be null. */
        void onActivityResult(int resultCode, Intent data);
    }

    private StartForResultManager() {
    }

    public static void startForResult(ComponentActivity activity, Intent intent, final StartForResultCallback callback) {
        // One key per request; the registration is dropped once its result has arrived.
        final String key = "framework_result_" + UUID.randomUUID();
        final ActivityResultLauncher<?>[] self = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<Intent> launcher = activity.getActivityResultRegistry().register(key,
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    self[0].unregister();
                    if (callback != null) {
                        callback.onActivityResult(result.getResultCode(), result.getData());
                    }
                });
        self[0] = launcher;
        try {
            launcher.launch(intent);
        } catch (RuntimeException e) {
            launcher.unregister();
            throw e;
        }
    }
}
