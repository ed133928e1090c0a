/*
 * Base class for screens that need the camera or storage. A subclass calls one of the request
 * methods and later gets onPermissionsGranted with the same request code. The call comes at once
 * if everything is already held, or after the system dialog grants every permission asked for. If
 * any permission is refused, the flow stops without a callback.
 */
package wink.photo.frames.editor.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Asks for the permissions of the camera and the gallery and hands on once all are granted.
 */
public abstract class RuntimePermissionsActivity extends AppCompatActivity {
    protected static final int REQUEST_CAMERA_PERMISSION = 100;
    protected static final int REQUEST_GALLERY_PERMISSION = 200;

    public void requestCameraPermission() {
        askPermissions(REQUEST_CAMERA_PERMISSION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestGalleryPermission() {
        askPermissions(REQUEST_GALLERY_PERMISSION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The first missing permission triggers one request for the whole list, so a single dialog
     * covers them all; if none is missing, the callback runs right away.
     */
    private void askPermissions(int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return;
            }
        }
        onPermissionsGranted(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, and it is not treated as a
        // grant.
        if (grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Reached only when every result is granted; the request code tells the subclass which
        // flow to continue.
        onPermissionsGranted(requestCode);
    }

    public abstract void onPermissionsGranted(int requestCode);
}
