/*
 * Shows an unlock offer with a back icon, a pay button and an ad area. The constructor sets the
 * layout and calls initViews, which attaches the PayListener to two touch handlers. Each handler
 * shrinks its view on press, restores it on cancel or release, and on release calls the listener
 * and then dismisses. show logs an event each time the dialog is displayed.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.utils.MediaUtils;

public class PayDialog extends Dialog {

    public interface PayListener {
        void onPayClick();
        void onAdClick();
    }

    private ImageView backButton;
    private LinearLayout adContainer;
    private TextView payButton;

    public PayDialog(Context context, PayListener listener) {
        super(context);

        setContentView(R.layout.dialog_pay);
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        initViews(listener);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(PayListener listener) {

        backButton = findViewById(R.id.dialog_pay_back);
        payButton = findViewById(R.id.dialog_pay_pay);
        adContainer = findViewById(R.id.dialog_pay_ad);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Returning true for every action consumes the whole gesture, so the release is handled
        // here rather than by a click listener; ACTION_MOVE and other actions change nothing.
        payButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        payButton.animate().scaleX(0.8F).scaleY(0.8F).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        payButton.animate().scaleX(1F).scaleY(1F).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        payButton.animate().scaleX(1F).scaleY(1F).setDuration(100).start();
                        {
                            // The listener is called before dismiss, so it runs while the dialog
                            // is still showing; with a null listener the tap only dismisses.
                            if (listener != null) listener.onPayClick();
                            dismiss();
                        }
                        break;
                }
                return true;
            }
        });

        // Same press handling as the pay button, applied to the whole ad container and calling
        // onAdClick.
        adContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        adContainer.animate().scaleX(0.8F).scaleY(0.8F).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        adContainer.animate().scaleX(1F).scaleY(1F).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        adContainer.animate().scaleX(1F).scaleY(1F).setDuration(100).start();
                        {
                            if (listener != null) listener.onAdClick();
                            dismiss();
                        }
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void show() {
        super.show();

        // Logged after super.show(), so it fires on every show call, not only the first.
        MediaUtils.logEvent(null, false,"", "unlockoption_show");
    }
}
