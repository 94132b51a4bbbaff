/*
 * Shows the user's avatar and nickname from AppConfig and leads to the screens that change them:
 * the avatar row opens ImgFilesActivity once both storage permissions are granted, and the name
 * row opens SetNameActivity. initContent fills the views on first show, and onRestart refreshes
 * them on return by comparing AppConfig against the cached avatarUrl and nickname. A missing
 * permission sends a request with code 321, and onRequestPermissionsResult either opens the picker
 * or offers the system settings screen.
 */
package com.dralania.showtime.mememaker.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import app.config.AppConfig;
import app.dialog.CommonDialogs;
import app.dialog.MessageDialog;

import com.bumptech.glide.Glide;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;

/**
 * Revision carries the activity_setdata layout id; the fields below are filled by
 * SetDataActivity_ViewBinding.
 */
@Revision(R.layout.activity_setdata)
public class SetDataActivity extends BaseActivity {

    @BindView(R.id.setdata_back)
    ImageButton setdataBack;
    @BindView(R.id.setdata_title)
    TextView setdataTitle;
    @BindView(R.id.setdata_avatar)
    ImageView avatarImg;
    @BindView(R.id.avatar_btn)
    RelativeLayout avatarBtn;
    @BindView(R.id.name_title)
    TextView nameTitle;
    @BindView(R.id.name_text)
    TextView nameText;
    @BindView(R.id.name_btn)
    ImageButton nameBtn;

    /**
     * Last avatar and nickname put on screen, kept so onRestart can skip a reload when AppConfig
     * has not changed.
     */
    private String nickname;
    private String avatarUrl;

    /**
     * Index 0 is read and index 1 is write; onClick checks them by these positions.
     */
    private String[] permissions = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    private void requestStoragePermissions() {
        // Request code 321 must match the check in onRequestPermissionsResult, or the result is
        // ignored.
        ActivityCompat.requestPermissions(this, permissions, 321);
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        // The avatar URL is taken from AppConfig.userAvatar. A null or empty value shows the
        // bundled default icon.
        if (AppConfig.userAvatar != null && !AppConfig.userAvatar.isEmpty()) {
            avatarUrl = AppConfig.userAvatar;
            Glide.with(this).load(avatarUrl).into(avatarImg);
        } else {
            avatarImg.setImageResource(R.mipmap.avatar_icon);
        }

        // nickname stays null when deviceId is null. onRestart then shows the name once one is set.
        if (AppConfig.userName != null) {
            nickname = AppConfig.userName;
            nameText.setText(nickname);
        }
    }

    @Override
    public void setupViews() {
        StatusBarUtils.setNavigationBarColor(this, R.color.black);
        StatusBarUtils.setLightStatusBar(this, false);

        // Right-to-left layout uses mirrored arrow icons
        if (MyApplication.language.equals("ar")) {
            // Only the back arrow and the name arrow are swapped for Arabic; nothing else in the
            // layout changes here.
            Glide.with(this).load(R.drawable.right_back_black).into(setdataBack);
            Glide.with(this).load(R.drawable.left_arrow_black).into(nameBtn);
        }
    }

    @Override
    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setdata_back:
                finish();
                break;
            case R.id.avatar_btn:
                // Below Android 6.0 (API 23) permissions are granted at install, so the picker
                // opens straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int readPermissionsCheck = ContextCompat.checkSelfPermission(getApplicationContext(), permissions[0]);
                    int writePermissionsCheck = ContextCompat.checkSelfPermission(getApplicationContext(), permissions[1]);
                    // If either permission is missing, the request is made and the picker waits
                    // for the result.
                    if (readPermissionsCheck != PackageManager.PERMISSION_GRANTED || writePermissionsCheck != PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermissions();
                        return;
                    }
                }
                startActivity(new Intent(this, ImgFilesActivity.class));
                break;
            // The name text and its arrow button both lead to the same editor.
            case R.id.name_btn:
            case R.id.name_text:
                startActivity(new Intent(this, SetNameActivity.class));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // permissions here is the parameter, which hides the field of the same name.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321) {
            // On older versions this branch does nothing, matching onClick, which never requests
            // permissions there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The first denied result shows the dialog and returns. The picker opens only when
                // no result is a denial; an empty grantResults is a cancelled request.
                if (grantResults.length == 0) {
                    return;
                }
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        // A denied permission offers a shortcut to the app's system settings
                        CommonDialogs.showStoragePermission(SetDataActivity.this, new MessageDialog.ButtonListener() {
                            @Override
                            public void onCancel(MessageDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onClose(MessageDialog dialog) {

                            }

                            @Override
                            public void onOk(MessageDialog dialog) {
                                // Opens this app's details page in system settings, where the user
                                // can grant storage access; a failed start is only logged, and the
                                // dialog still closes.
                                Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                try {
                                    startActivity(localIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        });
                        return;
                    }
                }

                // Reached only when every entry in grantResults is PERMISSION_GRANTED, for example
                // [0, 0] for read and write.
                startActivity(new Intent(SetDataActivity.this, ImgFilesActivity.class));
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A new avatar (AppConfig.userAvatar) is shown; with none, the default icon.
        if (AppConfig.userAvatar != null && !AppConfig.userAvatar.isEmpty()) {
            // Reloads only when the URL changed, so returning from a screen that left the avatar
            // as it was makes no new Glide request.
            if (!AppConfig.userAvatar.equals(avatarUrl)) {
                avatarUrl = AppConfig.userAvatar;
                Glide.with(SetDataActivity.this).load(avatarUrl).into(avatarImg);
            }
        } else {
            avatarImg.setImageResource(R.mipmap.avatar_icon);
        }

        // Refreshes when the shown nickname differs from the latest AppConfig.userName,
        // including when no nickname was shown at start.
        if (nickname == null ? AppConfig.userName != null : !nickname.equals(AppConfig.userName)) {
            nickname = AppConfig.userName;
            nameText.setText(nickname);
        }
    }

}
