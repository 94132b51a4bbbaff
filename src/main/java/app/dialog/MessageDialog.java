/*
 * Shows a configurable message dialog whose layout is one of four resources chosen at
 * construction. Callers set texts and a ButtonListener through chained setters, then show the
 * dialog. onCreate, which Dialog runs on the first show, inflates the layout, finds its views
 * through the init method for that layout and copies the stored texts into them. Button taps only
 * report to the listener and never dismiss, so the listener decides when to close.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralania.showtime.mememaker.R;

public class MessageDialog extends Dialog {

    /**
     * onClose is fired only by the grant layout's close icon.
     */
    public interface ButtonListener {
        void onCancel(MessageDialog dialog);
        void onOk(MessageDialog dialog);

        void onClose(MessageDialog dialog);
    }


    /**
     * Layout resource to inflate; it stays zero unless one of the two-argument constructors sets
     * it.
     */
    private int layoutId;
    private Context context;
    private View view;
    private TextView titleView, contentView, cancelView, okView;
    private ImageView closeView;

    /**
     * These are read only in onCreate, so values set after the first show don't reach the views.
     */
    private String title, content, cancelText, okText;
    public ButtonListener listener;

    public MessageDialog(Context context) {
        super(context, R.style.popDialog);
        this.context = context;
    }

    /**
     * Runs after the layout-specific init, so okView and cancelView are already found.
     */
    private void bindClickListeners() {
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onOk(MessageDialog.this);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onCancel(MessageDialog.this);
            }
        });
    }

    private void initPermissionViews() {
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
        cancelView = (TextView) findViewById(R.id.cancel);
        okView = (TextView) findViewById(R.id.ok);

        bindPermissionData();
    }

    private void initFinishViews() {
        contentView = (TextView) findViewById(R.id.content);
        cancelView = (TextView) findViewById(R.id.cancel);
        okView = (TextView) findViewById(R.id.ok);

        bindFinishData();
    }

    /**
     * This is the only layout with a close icon, and it has no title view.
     */
    private void initGrantViews() {
        closeView = (ImageView) findViewById(R.id.iv_edit_cancel);
        contentView = (TextView) findViewById(R.id.content);
        cancelView = (TextView) findViewById(R.id.cancel);
        okView = (TextView) findViewById(R.id.ok);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onClose(MessageDialog.this);
            }
        });

        bindGrantData();
    }

    private void initPrivacyViews() {
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(R.id.content);
        cancelView = (TextView) findViewById(R.id.cancel);
        okView = (TextView) findViewById(R.id.ok);

        bindPrivacyData();
    }

    private void bindGrantData() {
        contentView.setText(content);
        okView.setText(okText);
        // An empty or null cancel text hides the cancel button entirely; the ok text is always
        // set, even when null.
        if (TextUtils.isEmpty(cancelText)) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setText(cancelText);
        }
    }

    private void bindPrivacyData() {
        // Unlike bindPermissionData, this never sets the title back to VISIBLE, so a given title
        // keeps the visibility from the layout.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        okView.setText(okText);
        if (TextUtils.isEmpty(cancelText)) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setText(cancelText);
        }
        contentView.setText(content);
    }

    private void bindPermissionData() {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        contentView.setText(content);
        okView.setText(okText);
        if (TextUtils.isEmpty(cancelText)) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setText(cancelText);
        }
    }

    private void bindFinishData() {
        contentView.setText(content);
        okView.setText(okText);
        if (TextUtils.isEmpty(cancelText)) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setText(cancelText);
        }
    }

    public MessageDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public MessageDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public MessageDialog setListener(ButtonListener listener) {
        this.listener = listener;
        return this;
    }

    public MessageDialog setOkText(String okText) {
        this.okText = okText;
        return this;
    }

    /**
     * A new overload taking String, not an override of Dialog.setTitle(CharSequence). A String
     * argument picks it, and it only stores the text for bindPrivacyData or bindPermissionData.
     */
    public MessageDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the root's XML layout params are dropped; the window is
        // then sized to wrap its content and centered.
        view = LayoutInflater.from(context).inflate(layoutId, null);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(view);
        // The resource id decides which views exist in the inflated layout; a layout outside these
        // four gets no views found.
        switch (layoutId) {
            case R.layout.new_dialog_finish:
                initFinishViews();
                break;
            case R.layout.new_dialog_grant:
                initGrantViews();
                break;
            case R.layout.new_dialog_permission:
                initPermissionViews();
                break;
            case R.layout.new_dialog_privacy:
                initPrivacyViews();
                break;
        }
        bindClickListeners();
        // Taps outside never close it; back still does unless the three-argument constructor
        // turned cancelling off.
        setCanceledOnTouchOutside(false);
    }

    public MessageDialog(Context context, int layout) {
        this(context);
        this.layoutId = layout;
    }

    /**
     * Passing false stops back and outside taps from cancelling; true keeps the Dialog default.
     */
    public MessageDialog(Context context, int layout, boolean cancelable) {
        this(context);
        this.layoutId = layout;
        if (!cancelable)
            setCancelable(false);
    }
}
