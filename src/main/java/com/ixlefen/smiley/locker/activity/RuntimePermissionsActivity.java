package com.ixlefen.smiley.locker.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.ixlefen.smiley.locker.util.BaseActivity;

/**
 * Asks for one runtime permission and reports the answer by request code: 200 is the gallery
 * (read external storage), 300 the phone state. A permission already held is reported granted at
 * once.
 */
public abstract class RuntimePermissionsActivity extends BaseActivity {

    public abstract void onPermissionsGranted(int requestCode);

    public abstract void onPermissionsDenied(int requestCode);

    public void startGallaryCheck() {
        checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 200);
    }

    public void startPhoneStateCheck() {
        checkPermission(Manifest.permission.READ_PHONE_STATE, 300);
    }

    private void checkPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionsGranted(requestCode);
        } else {
            onPermissionsDenied(requestCode);
        }
    }
}
