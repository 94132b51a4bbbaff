/*
 * Shows a tip screen that asks for camera and storage permissions before opening the camera.
 * Tapping either permission label, or releasing the try button, calls
 * requestPermissionsOrOpenCamera. If any permission is missing, that method issues one request for
 * all three. If all are held, it records the shot entry in preferences and replaces this screen
 * with CameraActivity. onRequestPermissionsResult takes the same route when everything is granted,
 * and otherwise offers a dialog leading to the app's system settings page.
 */
package com.dralania.showtime.mememaker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import app.dialog.CommonDialogs;
import app.dialog.MessageDialog;
import app.util.ThreadUtils;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;

@Revision(R.layout.activity_shot_tip)
public class ShotTipActivity extends BaseActivity {
    @BindView(R.id.shot_back)
    ImageButton shotBack;
    @BindView(R.id.shot_permission_camera)
    TextView shotCamera;
    @BindView(R.id.shot_permission_storage)
    TextView shotStorage;
    @BindView(R.id.shot_try)
    TextView shotTry;
    /**
     * Guards against stacked permission requests. It is set false on entry and set true again only
     * by resetPermissionGuard, one second after a request. When all permissions are already held,
     * it stays false, and the screen finishes.
     */
    private boolean canRequestPermission = true;
    /**
     * The whole list is always requested together, even when only one entry is missing.
     */
    private String[] permissions = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private void requestPermissionsOrOpenCamera() {
        if (this.canRequestPermission) {
            this.canRequestPermission = false;
            for (String permission : this.permissions) {
                // The first missing permission triggers one request for the whole list.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 16 is the value onRequestPermissionsResult checks, so both must
                    // change together.
                    ActivityCompat.requestPermissions(this, this.permissions, 16);
                    // Allow another request after a short delay
                    ThreadUtils.postDelayed(() -> this.resetPermissionGuard(), 1000);
                    return;
                }
            }
            // Here every permission is already granted, so the code skips the dialog and goes
            // straight to the camera, removing this tip from the back stack.
            AppPreferences.getInstance().setEnterShot(true);
            finish();
            startActivity(new Intent(this, CameraActivity.class));
        }
    }

    private void resetPermissionGuard() {
        this.canRequestPermission = true;
    }

    // Shrinks the button while pressed and requests permissions on release
    private boolean onShotTryTouch(View view, MotionEvent event) {
        // A cancel only restores the size. Other actions change nothing.
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP) {
                this.shotTry.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100L).start();
                requestPermissionsOrOpenCamera();
            } else if (action == MotionEvent.ACTION_CANCEL) {
                this.shotTry.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100L).start();
            }
        } else {
            // ACTION_DOWN shrinks the label to 80% over 100 ms. Up and cancel both scale it back
            // to 100%.
            this.shotTry.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100L).start();
        }
        // Returning true consumes every touch event, so normal click handling never fires on
        // shot_try. That is why the permission flow starts from ACTION_UP above.
        return true;
    }

    @Override
    @OnClick
    public void onClick(View view) {
        // Dispatches by view id. shot_try is not handled here because its touch listener consumes
        // its events.
        int id = view.getId();
        if (id == R.id.shot_back) {
            finish();
        } else if (id == R.id.shot_permission_camera || id == R.id.shot_permission_storage) {
            requestPermissionsOrOpenCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 16) {
            // An empty result array means the request was interrupted. Nothing is shown, and a new
            // attempt is possible once the guard has reset.
            if (grantResults.length == 0) {
                return;
            }
            // A single denied permission shows the dialog and stops. The camera opens only when
            // every entry in grantResults was granted.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    CommonDialogs.showScreenshotPermission(this, new MessageDialog.ButtonListener() {
                        @Override
                        public void onCancel(MessageDialog messageDialog) {
                            messageDialog.dismiss();
                        }

                        @Override
                        public void onClose(MessageDialog messageDialog) {
                        }

                        @Override
                        public void onOk(MessageDialog messageDialog) {
                            // Opens this app's details page in system settings so the user can
                            // grant the permission there. If that page cannot be launched, the
                            // exception is only printed and the dialog still closes.
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", ShotTipActivity.this.getPackageName(), null));
                            try {
                                ShotTipActivity.this.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            messageDialog.dismiss();
                        }
                    });
                    return;
                }
            }
            AppPreferences.getInstance().setEnterShot(true);
            finish();
            startActivity(new Intent(this, CameraActivity.class));
        }
    }

    @Override
    public void initContent(Bundle bundle) {
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void setupViews() {
        StatusBarUtils.setNavigationBarColor(this, R.color.black);
        StatusBarUtils.setLightStatusBar(this, false);
        // A touch listener is used instead of a click listener so the scale animation can follow
        // both press and release.
        this.shotTry.setOnTouchListener((view, event) -> onShotTryTouch(view, event));
    }
}
