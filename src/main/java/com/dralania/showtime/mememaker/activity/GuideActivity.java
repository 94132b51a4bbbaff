/*
 * Runs the first-launch guide: a paged intro with indicator dots, a terms-and-privacy line with
 * tappable links, and two buttons. setupViews builds the adapter, scroller, dialogs and touch
 * handling, and initContent then attaches them, so initContent depends on setupViews having run
 * first. Pressing the create button, or choosing try in the not-now dialog, calls register, which
 * sends an account request and shows a loading dialog only if no response has come within one
 * second. A code-0 response stores the returned id and token in AppConfig and AppPreferences, then
 * finishes this screen and opens MainActivity; every other outcome of the request just dismisses
 * the dialog so the user can try again.
 */
package com.dralania.showtime.mememaker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import app.adapter.GuideAdapter;
import app.config.AppConfig;
import app.dialog.GuideDialog;
import app.dialog.LoadingDialog;
import app.util.ThreadUtils;

import com.appsflyer.AppsFlyerLib;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.bean.BaseBean;
import com.dralania.showtime.mememaker.bean.RegisterBean;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.BitmapUtils;
import com.dralania.showtime.mememaker.utils.FixedSpeedScroller;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.view.RotationViewPage;

@Revision(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {

    @BindView(R.id.guide_content)
    TextView guideContent;
    @BindView(R.id.guide_create)
    TextView guideCreate;
    @BindView(R.id.guide_not)
    TextView guideNot;
    @BindView(R.id.guide_potions)
    LinearLayout guidePotions;
    @BindView(R.id.guide_viewpage)
    RotationViewPage guideViewPage;

    /**
     * Opened by the not-now button. Its exit choice finishes the activity and its try choice calls
     * register again.
     */
    private GuideDialog notNowDialog;
    /**
     * Created non-cancelable in setupViews, so Back cannot close it; only the register callbacks
     * dismiss it.
     */
    private LoadingDialog loadingDialog;
    // set once the register response arrives, so the delayed loading dialog is not shown
    private boolean registering = false;
    // true while a register request is waiting for its response
    private boolean requestPending = false;

    /**
     * Attached to the pager in initContent, after the adapter has been set.
     */
    private FixedSpeedScroller pageHelper;
    /**
     * Its getCount decides how many indicator dots initPotions adds.
     */
    private GuideAdapter adapter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs one second after a request is sent. If any callback has already set registering, the
     * dialog is never shown: a response at 300 ms sets registering, so this call at 1000 ms does
     * nothing.
     */
    private void showLoading() {
        if (!registering) {
            // An IllegalArgumentException from show is printed and dropped so the delayed task
            // does not crash the app.
            try {
                loadingDialog.show();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Without a network this only shows a toast and sends nothing. A call made while a request is
     * still pending is ignored; otherwise it sends a new request and schedules its own delayed
     * loading dialog.
     */
    private void register() {
        if (MediaUtils.isNetworkAvailable(this)) {
            if (requestPending) {
                return;
            }
            // Set before sending so a second tap during the request returns early above. The
            // failure paths clear it again; the success path leaves it set because the activity
            // finishes.
            requestPending = true;
            // Cleared for each new request so that request's own delayed showLoading can still
            // display the dialog.
            registering = false;
            ApiClient.registerAccount(new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(String responseStr) {
                    // Set before parsing, so a pending showLoading is suppressed whatever the
                    // outcome of the parse.
                    registering = true;
                    try {
                        BaseBean response = new Gson().fromJson(responseStr, RegisterBean.class);
                        // Only code 0 stores credentials and moves on. Any other code only
                        // dismisses the dialog.
                        if (response.getCode() == 0) {

                            // All six guide flags are set true together, before the credentials
                            // are stored.
                            AppPreferences.getInstance().setGuideUse(true);
                            AppPreferences.getInstance().setGuideSlide(true);
                            AppPreferences.getInstance().setGuideLike(true);
                            AppPreferences.getInstance().setGuideImport(true);
                            AppPreferences.getInstance().setGuideExport(true);
                            AppPreferences.getInstance().setGuideShare(true);

                            // The data payload is cast to RegisterBean to read the uid and token.
                            // AppConfig keeps them for the running process and AppPreferences
                            // persists them.
                            String guestId = ((RegisterBean) response.getData()).getUid();
                            String token = ((RegisterBean) response.getData()).getToken();
                            AppConfig.userId = guestId;
                            AppConfig.userToken = token;

                            AppPreferences.getInstance().setAppUid(guestId);
                            AppPreferences.getInstance().setAppToken(token);

                            //af中设置id
                            AppsFlyerLib.getInstance().setCustomerUserId(guestId);

                            // Each outcome hands its dialog and navigation work to the main thread
                            // through ThreadUtils.runOnMain; the method references point to the
                            // private helpers of this callback object.
                            ThreadUtils.runOnMain(this::onRegisterSuccess);
                        } else {
                            ThreadUtils.runOnMain(this::onRegisterFailed);
                        }
                    } catch (JsonSyntaxException jsonParseError) {
                        // Malformed JSON is handled like a nonzero code: the dialog closes and
                        // requestPending is cleared so the button works again.
                        ThreadUtils.runOnMain(this::onRegisterFailed);
                        jsonParseError.printStackTrace();
                    }
                }

                @Override
                public void onError(Exception e) {
                    // A network error sets registering and only dismisses the dialog.
                    registering = true;
                    ThreadUtils.runOnMain(this::dismissLoading);
                    e.printStackTrace();
                }

                @Override
                public void onSpecialCode(String responseStr) {
                    // A special code counts as a failure: the dialog closes and a retry is
                    // allowed.
                    registering = true;
                    ThreadUtils.runOnMain(this::onRegisterFailed);
                }

                // Same effect as onRegisterFailed; only onError uses it.
                private void dismissLoading() {
                    requestPending = false;
                    loadingDialog.dismiss();
                }

                // An IllegalArgumentException from dismiss is printed and ignored so finishing and
                // navigation still happen.
                private void onRegisterSuccess() {
                    try {
                        loadingDialog.dismiss();
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    }
                    // Finishing here means Back from MainActivity does not return to the guide.
                    // The create-now flag is set before MainActivity is started.
                    finish();
                    MediaUtils.logEvent(null, false, "", "CREATE_NOW_Success");
                    AppPreferences.getInstance().setClickCreateNowStatus(true);
                    startActivity(new Intent(GuideActivity.this, MainActivity.class));
                }

                private void onRegisterFailed() {
                    requestPending = false;
                    loadingDialog.dismiss();
                }
            });
            // Schedules the loading dialog for 1000 ms later rather than showing it now, so a
            // quick response never flashes it.
            ThreadUtils.runDelayed(this::showLoading, 1000);
        } else {
            // Without a network nothing is sent and requestPending stays as it was.
            Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupViews() {
        // Only objects and listeners are created here; attaching them to the pager happens in
        // initContent.
        pageHelper = new FixedSpeedScroller(this);
        adapter = new GuideAdapter(this);
        guideViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator dots in step with the page the user swipes to.
                selectPotion(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener returns true for every event, so it consumes the whole gesture. It scales
        // the button down on press, restores it on cancel or release, and calls register on each
        // ACTION_UP. The requestPending check in register drops taps made while a request is in
        // flight.
        guideCreate.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    guideCreate.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    guideCreate.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                    break;
                case MotionEvent.ACTION_UP:
                    guideCreate.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                    MediaUtils.logEvent(null, false, "", "CREATE_NOW_OnClick");
                    register();
                    break;
            }
            return true;
        });
        loadingDialog = new LoadingDialog(this, getResources().getString(R.string.load_text));
        loadingDialog.setCancelable(false);
        notNowDialog = new GuideDialog(this, new GuideDialog.GuideListener() {
            @Override
            public void onExit() {
                MediaUtils.logEvent(null, false, "", "NOT_NOW_Exit");
                finish();
            }

            @Override
            public void onTry() {
                MediaUtils.logEvent(null, false, "", "NOT_NOW_OK");
                register();
            }
        });
    }

    /**
     * Wired by GuideActivity_ViewBinding through a debouncing click listener; only the not-now
     * view is routed here.
     */
    @OnClick(R.id.guide_not)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_not:
                MediaUtils.logEvent(null, false, "", "NOT_NOW_OnClick");
                notNowDialog.show();
                break;
        }
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        // Order matters: the adapter must be on the pager before the scroller attaches, and the
        // dots must exist before selectPotion(0) marks the first one.
        MediaUtils.logEvent(null, false, "", "Guide_start");
        guideViewPage.setAdapter(adapter);
        pageHelper.attachToViewPager(guideViewPage);
        initPotions();
        setupAgreement();
        selectPotion(0);
    }

    private void setupAgreement() {
        // Finds the terms and privacy phrases inside the guide text and links each one. indexOf
        // gives the start and the phrase length gives the exclusive end: a phrase of length 16
        // found at index 40 gets a span over characters 40 to 55.
        String context = getResources().getString(R.string.guide_content);
        int termNum = context.indexOf(getResources().getString(R.string.login_term));
        int termLen = getResources().getString(R.string.login_term).length();
        int policyNum = context.indexOf(getResources().getString(R.string.login_privacy));
        int policyLen = getResources().getString(R.string.login_privacy).length();
        SpannableString string = new SpannableString(context);
        // A span is added only for a positive index. A phrase not in the text (index -1) or at the
        // very start (index 0) stays plain.
        if (termNum > 0) {
            string.setSpan(new ClickableSpan() {
                               @Override
                               public void updateDrawState(@NonNull TextPaint ds) {
                                   // Blue underlined text marks the span as a link.
                                   super.updateDrawState(ds);
                                   ds.setColor(Color.BLUE);
                                   ds.setUnderlineText(true);
                               }

                               @Override
                               public void onClick(@NonNull View widget) {
                                   // Opens the terms page with ACTION_VIEW, leaving the choice of
                                   // app to the system.
                                   Intent intent = new Intent();
                                   intent.setAction(Intent.ACTION_VIEW);
                                   intent.setData(Uri.parse("https://app.example/html/TermsofService.html"));
                                   startActivity(intent);
                               }
                           }
                    , termNum, termNum + termLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (policyNum > 0) {
            string.setSpan(new ClickableSpan() {
                               @Override
                               public void updateDrawState(@NonNull TextPaint ds) {
                                   super.updateDrawState(ds);
                                   ds.setColor(Color.BLUE);
                                   ds.setUnderlineText(true);
                               }

                               @Override
                               public void onClick(@NonNull View widget) {
                                   // Same as the terms link, but for the privacy page.
                                   Intent intent = new Intent();
                                   intent.setAction(Intent.ACTION_VIEW);
                                   intent.setData(Uri.parse("https://app.example/html/PrivacyPolicy.html"));
                                   startActivity(intent);
                               }
                           }
                    , policyNum, policyNum + policyLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        guideContent.setText(string);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        guideContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initPotions() {
        // Adds one 8 dp square dot per adapter page, with the first already selected so the row is
        // right before any page change. The left margin of 20 is in raw pixels, not converted from
        // dp.
        for (int i = 0; i < adapter.getCount(); i++) {
            View potion = new View(this);
            if (i == 0) {
                potion.setBackgroundResource(R.drawable.guide_select_potion);
            } else {
                potion.setBackgroundResource(R.drawable.guide_none_potion);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BitmapUtils.dpToPx(this, 8), BitmapUtils.dpToPx(this, 8));
            params.leftMargin = 20;
            potion.setLayoutParams(params);
            guidePotions.addView(potion);
        }
    }

    /**
     * Repaints every dot and selects only the one at position. A position outside the range leaves
     * all dots unselected.
     */
    private void selectPotion(int position) {
        for (int i = 0; i < guidePotions.getChildCount(); i++) {
            View potion = guidePotions.getChildAt(i);
            if (i == position) {
                potion.setBackgroundResource(R.drawable.guide_select_potion);
            } else {
                potion.setBackgroundResource(R.drawable.guide_none_potion);
            }
        }
    }

}
