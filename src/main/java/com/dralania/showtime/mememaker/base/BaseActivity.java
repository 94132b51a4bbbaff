/*
 * Base class for the app's activities that fixes the order of startup work. onCreate sets the
 * layout and binds views, registers the activity in ActivityStack, then calls the subclass hooks
 * setupViews and initContent in that order. onDestroy undoes the binding and the registration. It
 * also offers a helper that posts a Handler message and a dialog that, on confirmation, broadcasts
 * refresh actions and returns to MainActivity.
 */
package com.dralania.showtime.mememaker.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.dialog.CommonDialogs;
import app.dialog.MessageDialog;
import app.util.ThreadUtils;

import com.dralania.showtime.mememaker.activity.MainActivity;
import com.dralania.showtime.mememaker.receiver.MyDataReceiver;
import com.dralania.showtime.mememaker.utils.ActivityHelper;
import com.dralania.showtime.mememaker.utils.ActivityStack;
import com.dralania.showtime.mememaker.utils.ApiClient;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    public final String className = this.getClass().getSimpleName();

    public BaseActivity activityInstance;
    private Unbinder unbinder;

    private void registerBus() {
        activityInstance = this;
        ActivityStack.getInstance().register(this);
    }

    private void bindButterKnife() {
        // The layout must be applied before binding so the views ButterKnife looks up already
        // exist.
        ActivityHelper.applyLayout(this);
        unbinder = ButterKnife.bind(this);
    }

    /**
     * Builds a fresh Message with the given what code and string payload and queues it on the
     * handler.
     */
    public void sendHandlerMessage(Handler handler, int what, String obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindButterKnife();
        registerBus();
        // Subclasses can rely on bound views in both hooks, and setupViews always finishes before
        // initContent starts.
        setupViews();
        initContent(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This clears every bound field, so callbacks that outlive the activity must null-check
        // their views.
        unbinder.unbind();
        ActivityStack.getInstance().unregister(this);
    }

    public abstract void initContent(Bundle savedInstanceState);

    public abstract void setupViews();

    public void showClearDataDialog(Context context) {
        // The registration call runs on a background thread, separately from the dialog, which
        // opens at once.
        ThreadUtils.runInBackground(() -> {
            ApiClient.register();
        });

        CommonDialogs.showPrivacyRepeat(context, new MessageDialog.ButtonListener() {
            @Override
            public void onOk(MessageDialog dialog) {
                // Notify the data, personal and used lists to refresh
                Intent intent1 = new Intent();
                // One Intent is reused with only its action changed before each broadcast, so
                // three broadcasts go out in order.
                intent1.setAction(MyDataReceiver.dataUpdateAction);
                sendBroadcast(intent1);

                intent1.setAction(MyDataReceiver.personalUpdateAction);
                sendBroadcast(intent1);

                intent1.setAction(MyDataReceiver.usedUpdateAction);
                sendBroadcast(intent1);

                dialog.dismiss();

                Intent intent = new Intent(context, MainActivity.class);
                // CLEAR_TOP closes the activities above an existing MainActivity in the task
                // instead of stacking a new copy over them.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            @Override
            public void onClose(MessageDialog dialog) {

            }

            @Override
            public void onCancel(MessageDialog dialog) {

            }
        });
    }
}
