/*
 * Runs AddUpdateVehicle.startCamera only once the activity holds the external storage write
 * permission. startCameraWithCheck either starts at once, hands a PermissionRequest to the
 * activity's rationale method, or asks the system; the activity must pass the system's reply to
 * onRequestPermissionsResult, which starts the camera on a grant.
 */
package com.sylanex.ifactory.util;

import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.sylanex.ifactory.vehicle.AddUpdateVehicle;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Routes the camera start in AddUpdateVehicle through a runtime permission check.
 */
public final class VehiclePermissionsDispatcher {
    /**
     * Request code sent with every permission request here and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE = 0;

    private static final String[] PERMISSION_STORAGE = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    private VehiclePermissionsDispatcher() {
    }

    public static void startCameraWithCheck(AddUpdateVehicle target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_STORAGE)) {
            target.startCamera();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STORAGE)) {
            target.showRationaleForCamera(new VehiclePermissionsDispatcher.StartCameraPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_STORAGE, REQUEST_STORAGE);
        }

    }

    public static void onRequestPermissionsResult(AddUpdateVehicle target, int requestCode, int[] grantResults) {
        switch(requestCode) {
        case REQUEST_STORAGE:
            // When the app targets an SDK below Marshmallow and still lacks the permission, the
            // result is ignored and nothing starts.
            if(target.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_STORAGE)) {
                return;
            }

            // verifyPermissions must find every entry in grantResults granted, else the camera
            // does not start.
            if(PermissionUtils.verifyPermissions(grantResults)) {
                target.startCamera();
            }
        // Request codes other than REQUEST_STORAGE are ignored.
        default:
        }
    }

    private static final class StartCameraPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale request does not keep the activity in memory after it
         * is destroyed.
         */
        private final WeakReference<AddUpdateVehicle> weakTarget;

        private StartCameraPermissionRequest(AddUpdateVehicle target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            AddUpdateVehicle target = this.weakTarget.get();
            // If the activity has already been collected, the request is dropped.
            if(target == null) {
                return;
            }

            ActivityCompat.requestPermissions(target, VehiclePermissionsDispatcher.PERMISSION_STORAGE, REQUEST_STORAGE);
        }

        /**
         * Declining the rationale does nothing, so the camera stays off.
         */
        @Override
        public void cancel() {
        }
    }
}
