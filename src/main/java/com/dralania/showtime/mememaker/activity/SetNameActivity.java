/*
 * Lets the user edit their nickname. initContent loads AppConfig.userName, capped at 30
 * characters, into the edit box and remembers it as originalName. The text watcher enables the
 * done button only while the text differs from originalName, and it updates the length counter.
 * Releasing the done button rejects names that MediaUtils flags; otherwise it shows a loading
 * dialog and sends the name. On success the nickname the server returns is saved to AppConfig and
 * AppPreferences, and the screen closes.
 */
package com.dralania.showtime.mememaker.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import app.config.AppConfig;
import app.dialog.LoadingDialog;
import app.util.ThreadUtils;

import com.bumptech.glide.Glide;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.BitmapUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.StatusBarUtils;
import com.dralania.showtime.mememaker.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the nickname in AppConfig.userName and submits it through ApiClient.updateNickname.
 */
@Revision(R.layout.activity_setname)
public class SetNameActivity extends BaseActivity {

    @BindView(R.id.setname_back)
    ImageButton nameBack;
    @BindView(R.id.setname_title)
    TextView nameTitle;
    @BindView(R.id.setname_content)
    TextView nameContent;
    @BindView(R.id.setname_text)
    EditText nameText;
    @BindView(R.id.setname_clear)
    ImageButton nameClear;
    @BindView(R.id.setname_done)
    TextView nameDone;

    /**
     * The name the screen opened with; editing back to it disables submitting again.
     */
    private String originalName;
    private LoadingDialog loadingDialog;
    /**
     * 8dp in pixels, computed once in setupViews and reapplied whenever the done button's
     * background changes.
     */
    private int padding;

    private void showEmojiFailedToast() {
        ToastUtils.showToast(getResources().getString(R.string.toast_emoji_failed));
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        // Disabled until the first edit; onTextChanged decides after that.
        nameDone.setEnabled(false);
        if (AppConfig.userName != null) {
            // Names over 30 characters are cut to 30 and written back to AppConfig.userName.
            if (AppConfig.userName.length() > 30) {
                AppConfig.userName = AppConfig.userName.substring(0, 30);
            }
            originalName = AppConfig.userName;
            nameText.setText(originalName);
            // The cursor goes to the end of the loaded name, for example position 3 for Ann.
            nameText.setSelection(originalName.length());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupViews() {
        StatusBarUtils.setNavigationBarColor(this, R.color.black);
        StatusBarUtils.setLightStatusBar(this, false);

        padding = BitmapUtils.dpToPx(this, 8);
        loadingDialog = new LoadingDialog(this
                , R.style.CustomDialog, getResources().getString(R.string.load_text));
        // The user can dismiss the loading dialog with back while the request is still running.
        loadingDialog.setCancelable(true);
        // Shrinks the button while pressed and submits the new nickname on release
        nameDone.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    nameDone.animate().scaleX(0.8f).scaleY(0.8f)
                            .setDuration(100).start();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    nameDone.animate().scaleX(1).scaleY(1)
                            .setDuration(100).start();
                    break;
                case MotionEvent.ACTION_UP:
                    nameDone.animate().scaleX(1).scaleY(1)
                            .setDuration(100).start();

                    String nickname = nameText.getText().toString();
                    // A flagged name stops here with a toast, and no request is sent.
                    if (MediaUtils.containsInvalidChar(nickname)) {
                        ThreadUtils.runOnMainThread(this::showEmojiFailedToast);
                        return true;
                    }

                    loadingDialog.show();
                    ApiClient.updateNickname(nickname, new ApiClient.ResultCallback() {
                        private void hideLoading() {
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onSuccess(String value) {
                            ThreadUtils.runOnMainThread(this::hideLoading);
                            try {
                                // The reply is parsed twice: the data member is read as a string
                                // and parsed again, so {"data":"{\"nickname\":\"Ann\"}"} yields
                                // Ann.
                                String data = new JSONObject(value).getString("data");
                                JSONObject model = new JSONObject(data);
                                String s = model.getString("nickname");
                                // The stored name is the one the server returned, which may differ
                                // from what was typed.
                                AppConfig.userName = s;
                                AppPreferences.getInstance().setUserName(s);

                                // A reply without data or nickname throws JSONException before
                                // this, so the screen stays open with the dialog hidden and
                                // nothing saved.
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        private void onSaveSucceeded() {
                            loadingDialog.dismiss();
                            // For this reply the dialog is closed and showClearDataDialog is shown
                            // instead of finishing; the name is not stored.
                            showClearDataDialog(SetNameActivity.this);
                        }

                        @Override
                        public void onSpecialCode(String value) {
                            ThreadUtils.runOnMainThread(this::onSaveSucceeded);
                        }

                        private void onSaveFailed() {
                            loadingDialog.dismiss();
                            Toast.makeText(SetNameActivity.this
                                    , getResources().getString(R.string.profile_update_fail)
                                    , Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Exception exception) {
                            // On failure nothing is stored and the typed text stays in the box, so
                            // releasing done again retries.
                            ThreadUtils.runOnMainThread(this::onSaveFailed);
                        }
                    });
                    break;
            }

            return true;
        });
        nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Because the text is compared with originalName, a null originalName leaves the
                // button enabled even for empty text.
                if (s.toString().equals(originalName)) {
                    nameText.setTextColor(getResources().getColor(R.color.black));
                    nameDone.setEnabled(false);
                    nameDone.setTextColor(getResources().getColor(R.color.r66000000));
                    nameDone.setBackgroundResource(R.drawable.gray_white_2dp);
                    // setBackgroundResource can replace the padding with the drawable's own, so
                    // the 8dp padding is set again after each swap.
                    nameDone.setPadding(padding, padding, padding, padding);
                } else {
                    nameText.setTextColor(getResources().getColor(R.color.black));
                    nameDone.setEnabled(true);
                    nameDone.setTextColor(getResources().getColor(R.color.white));
                    nameDone.setBackgroundResource(R.drawable.red_bg_8);
                    nameDone.setPadding(padding, padding, padding, padding);
                }

                if (MyApplication.language.equals("ar")) {
                    // Arabic puts the limit first: 3 characters show as 30/3 there and 3/30
                    // elsewhere.
                    nameContent.setText("30/" + s.length());
                } else {
                    nameContent.setText(s.length() + "/30");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (MyApplication.language.equals("ar")) {
            Glide.with(this).load(R.drawable.right_back_black).into(nameBack);
        }
    }

    @Override
    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setname_back:
                finish();
                break;
            case R.id.setname_clear:
                // Clearing fires onTextChanged, which sets the counter to 0/30 and enables done
                // unless originalName is the empty string.
                nameText.setText("");
                break;
        }
    }

}
