/*
 * Shows a sign-in dialog with two social login buttons and a legal notice whose terms and privacy
 * phrases open web pages. The constructor sets the layout and calls initViews, which wires the
 * buttons, builds the notice text with createMessage and hides the Google button when Google Play
 * services isn't available. Button presses go through onGoogleTouch and onFacebookTouch, which
 * animate the press and, on release with a network connection, call the LoginListener given to
 * setListener. The close icon and the back key both dismiss; onStart and show size, center and
 * display the window.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.utils.DeviceUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.ToastUtils;

public class LoginDialog extends Dialog implements View.OnClickListener {

    /**
     * Used for resources and for starting the link activities; it is the same object passed to the
     * Dialog superclass.
     */
    private Context context;
    public interface LoginListener {
        void onFacebookLogin();
        void onGoogleLogin();
    }

    /**
     * Receives login requests; while it is null, presses only animate.
     */
    private LoginListener listener;

    /**
     * Draws its range in the R.color.com_facebook_blue color with an underline; createMessage lays
     * it over each clickable link range.
     */
    public class LinkUnderlineSpan extends UnderlineSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.com_facebook_blue));
            ds.setUnderlineText(true);
        }
    }

    /**
     * Only turns on fake bold; updateDrawState is overridden without calling super, so no
     * underline is drawn even though it extends UnderlineSpan.
     */
    public class BoldSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setFakeBoldText(true);
        }
    }

    /**
     * Builds the notice text, placing styled ranges where the term and privacy resource strings
     * are found inside login_content.
     */
    private SpannableString createMessage() {
        String strContent = context.getResources().getString(R.string.login_content);
        // The bold range is assumed to start at index 0 and to be as long as login_login_sign; the
        // text is not searched for it.
        int firstIndex = context.getResources().getString(R.string.login_login_sign).length();
        int secondIndex = strContent.indexOf(context.getResources().getString(R.string.login_term));
        int secondLen = context.getResources().getString(R.string.login_term).length();
        int thirdIndex = strContent.indexOf(context.getResources().getString(R.string.login_privacy));
        int thirdLen = context.getResources().getString(R.string.login_privacy).length();
        SpannableString spanStr = new SpannableString(strContent);
        // A zero length leaves the text unbolded.
        if (firstIndex > 0)
            spanStr.setSpan(new BoldSpan(), 0, firstIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // indexOf returns -1 when the phrase is absent, and the > 0 test also skips a phrase at
        // index 0. Example: a term phrase of length 16 found at index 40 gets spans over 40 to 56,
        // end exclusive.
        if (secondIndex > 0) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url;
                    content_url = Uri.parse("https://files.example/html/app/TermsofService.html");
                    intent.setData(content_url);
                    context.startActivity(intent);
                }
            };
            spanStr.setSpan(clickableSpan, secondIndex, secondIndex + secondLen,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new LinkUnderlineSpan(), secondIndex, secondIndex + secondLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (thirdIndex > 0) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url;
                    content_url = Uri.parse("https://files.example/html/app/PrivacyPolicy.html");
                    intent.setData(content_url);
                    context.startActivity(intent);
                }
            };
            spanStr.setSpan(clickableSpan, thirdIndex, thirdIndex + thirdLen,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new LinkUnderlineSpan(), thirdIndex, thirdIndex + thirdLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanStr;
    }

    private ImageView closeButton;
    private TextView titleView, contentView, googleButton, facebookButton;

    /**
     * setContentView must come before initViews, which looks up its views in this layout.
     */
    public LoginDialog(Context context) {
        super(context);

        this.context = context;
        setContentView(R.layout.dialog_login);
        // An empty BitmapDrawable replaces the default window background, so only the layout's own
        // drawing shows.
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        initViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {

        closeButton = findViewById(R.id.login_back);
        titleView = findViewById(R.id.login_title);
        contentView = findViewById(R.id.login_content);
        googleButton = findViewById(R.id.login_google);
        facebookButton = findViewById(R.id.login_facebook);

        closeButton.setOnClickListener(this);

        // The lambda ignores the handler's result and always returns true, consuming every event,
        // so this button never gets a click.
        googleButton.setOnTouchListener((view, event) -> {
            onGoogleTouch(view, event);
            return true;
        });
        facebookButton.setOnTouchListener((view, event) -> {
            onFacebookTouch(view, event);
            return true;
        });

        // LinkMovementMethod is what makes the ClickableSpans respond to taps; without it the
        // links would only be styled.
        contentView.setText(createMessage());
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // Only SUCCESS shows the Google button; any other status hides it with GONE, so it takes
        // no space.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            googleButton.setVisibility(View.VISIBLE);
        }
        else {
            googleButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shrinks the button to 80% on press and restores it on cancel or release, over 100 ms. Only
     * release triggers login, and only if MediaUtils reports a network; otherwise a network error
     * toast is shown. Other actions, such as ACTION_MOVE, change nothing.
     */
    private boolean onGoogleTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                googleButton.animate().scaleX(0.8F).scaleY(0.8F).setDuration(100).start();
                break;
            case MotionEvent.ACTION_CANCEL:
                googleButton.animate().scaleX(1F).scaleY(1F).setDuration(100).start();
                break;
            case MotionEvent.ACTION_UP:
                googleButton.animate().scaleX(1F).scaleY(1F).setDuration(100).start();
                if (MediaUtils.isNetworkAvailable(context)) {
                    if (listener != null) {
                        listener.onGoogleLogin();
                    }
                } else {
                    ToastUtils.showToast(context.getResources().getString(R.string.network_error));
                }
                break;
        }
        return true;
    }

    /**
     * Same press handling as onGoogleTouch, but release calls onFacebookLogin.
     */
    private boolean onFacebookTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                facebookButton.animate().scaleX(0.8F).scaleY(0.8F).setDuration(100).start();
                break;
            case MotionEvent.ACTION_CANCEL:
                facebookButton.animate().scaleX(1F).scaleY(1F).setDuration(100).start();
                break;
            case MotionEvent.ACTION_UP:
                facebookButton.animate().scaleX(1F).scaleY(1F).setDuration(100).start();
                if (MediaUtils.isNetworkAvailable(context)) {
                    if (listener != null) {
                        listener.onFacebookLogin();
                    }
                } else {
                    ToastUtils.showToast(context.getResources().getString(R.string.network_error));
                }
                break;
        }
        return true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the close icon registers this listener, so login_back is the one id checked.
        int viewId = v.getId();
        if (viewId == R.id.login_back) {
            this.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses directly and returns true, so the default key handling doesn't also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        // Removes the decor view's padding and sizes the window to its content, centered.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void show() {
        // Without a navigation bar the dialog is shown normally. Otherwise the window is added
        // while marked not focusable, and focusability is restored right after super.show(), so
        // the dialog can still take key input afterwards.
        if (DeviceUtils.getNavigationBarHeight(getContext()) <= 0) {
            super.show();
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
