/*
 * Shows a bottom share sheet with one button for each share app found installed, plus a
 * system-share option. At construction bindViews finds the views, routes their clicks to onClick
 * and calls updateShareOptions, which checks the installed packages once and reveals the matching
 * buttons. Taps close the dialog and go to the ShareListener set through setListener or the public
 * field. With no listener, taps do nothing and the dialog stays open. When a navigation bar is
 * reported, show() adds the window as not focusable.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.utils.DeviceUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private LinearLayout whatsappButton, messengerButton, tiktokButton, youtubeButton, instagramButton, facebookButton,
            twitterButton, systemShareButton;
    private Context context;
    public ShareListener listener;
    private HorizontalScrollView shareScrollView;
    private TextView systemShareText;

    public ShareDialog(Context context) {
        super(context);
        getWindow().setWindowAnimations(R.style.DialogOutAndInStyle);
        setContentView(R.layout.preview_share_view);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);
        this.context = context;
        bindViews();
    }

    /**
     * Reads the installed packages only once, from bindViews at construction, so an app installed
     * later appears only in a new dialog. Buttons are only ever made visible here, never hidden.
     */
    private void updateShareOptions() {
        // Stays true while none of the share apps is installed
        boolean isAppAvailable = true;

        if (MediaUtils.isPackageInstalled(context, "com.whatsapp")) {
            whatsappButton.setVisibility(View.VISIBLE);
            isAppAvailable = false;
        }
        if (MediaUtils.isPackageInstalled(context, "com.facebook.orca")) {
            messengerButton.setVisibility(View.VISIBLE);
            isAppAvailable = false;
        }
        // Either of the two package names reveals the same button.
        if (MediaUtils.isPackageInstalled(context, "com.zhiliaoapp.musically")
                || MediaUtils.isPackageInstalled(context, "com.ss.android.ugc.trill")) {
            tiktokButton.setVisibility(View.VISIBLE);
            isAppAvailable = false;
        }
        if (MediaUtils.isPackageInstalled(context, "com.google.android.youtube")) {
            youtubeButton.setVisibility(View.VISIBLE);
            isAppAvailable = false;
        }
        if (MediaUtils.isPackageInstalled(context, "com.instagram.android")) {
            instagramButton.setVisibility(View.VISIBLE);
            isAppAvailable = false;
        }
        if (MediaUtils.isPackageInstalled(context, "com.facebook.katana")) {
            facebookButton.setVisibility(View.VISIBLE);
            isAppAvailable = false;
        }
        if (MediaUtils.isPackageInstalled(context, "com.twitter.android")) {
            twitterButton.setVisibility(View.VISIBLE);
            isAppAvailable = false;
        }

        // With no matching app the whole scroll row is hidden, and the system-share text is left
        // as the only way to share.
        if (isAppAvailable) {
            shareScrollView.setVisibility(View.GONE);
            systemShareText.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        whatsappButton = (LinearLayout) findViewById(R.id.share_view_whatsapp);
        messengerButton = (LinearLayout) findViewById(R.id.share_view_messenger);
        tiktokButton = (LinearLayout) findViewById(R.id.share_view_tiktok);
        youtubeButton = (LinearLayout) findViewById(R.id.share_view_youtube);
        instagramButton = (LinearLayout) findViewById(R.id.share_view_instagram);
        facebookButton = (LinearLayout) findViewById(R.id.share_view_facebook);
        twitterButton = (LinearLayout) findViewById(R.id.share_view_twitter);
        systemShareButton = (LinearLayout) findViewById(R.id.share_view_system);
        shareScrollView = (HorizontalScrollView) findViewById(R.id.share_view);
        systemShareText = (TextView) findViewById(R.id.share_system);
        whatsappButton.setOnClickListener(this);
        messengerButton.setOnClickListener(this);
        tiktokButton.setOnClickListener(this);
        youtubeButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        systemShareButton.setOnClickListener(this);

        // Returning true consumes every touch on the text, so the text acts as its own button. It
        // shrinks to 0.8 scale on press and returns to full size on release or cancel, and only a
        // release starts system share. A release anywhere counts, since the touch position is not
        // checked.
        systemShareText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        systemShareText.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        systemShareText.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        systemShareText.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        if (listener != null) {
                            // Closing before the callback matches onClick, so the listener runs
                            // with the sheet already gone.
                            dismiss();
                            listener.onSystemShare();
                        }
                        break;
                }
                return true;
            }
        });

        updateShareOptions();
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dismiss comes before the id is read, so each tap with a listener closes the sheet;
        // an id that is not listed still closes it but calls nothing.
        if (listener != null) {
            dismiss();
            int id = v.getId();
            switch (id) {
                case R.id.share_view_facebook:
                    listener.onFacebook();
                    break;
                case R.id.share_view_instagram:
                    listener.onInstagram();
                    break;
                case R.id.share_view_messenger:
                    listener.onMessenger();
                    break;
                case R.id.share_view_system:
                    listener.onSystemShare();
                    break;
                case R.id.share_view_tiktok:
                    listener.onTiktok();
                    break;
                case R.id.share_view_twitter:
                    listener.onTwitter();
                    break;
                case R.id.share_view_whatsapp:
                    listener.onWhatsapp();
                    break;
                case R.id.share_view_youtube:
                    listener.onYoutube();
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the decor padding lets MATCH_PARENT reach both screen edges, and bottom gravity
        // docks the sheet at the bottom.
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void show() {
        // A navigation bar height of zero or less takes the plain show. Otherwise the flag set
        // below is cleared right after super.show(), so the sheet can take key input once it is on
        // screen.
        if (DeviceUtils.getNavigationBarHeight(getContext()) <= 0) {
            super.show();
        } else {
            // Shown as not focusable first, then made focusable again
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public interface ShareListener {
        void onWhatsapp();

        void onMessenger();

        void onTiktok();

        void onYoutube();

        void onInstagram();

        void onFacebook();

        void onTwitter();

        void onSystemShare();
    }
}
