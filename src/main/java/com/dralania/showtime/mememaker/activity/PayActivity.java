/*
 * Shows the subscription screen and drives the billing-library subscription flow behind it.
 * setupViews must run first: it creates the loading dialog and registers PayReceiver, and
 * checkSubscriptions uses that dialog. initContent then calls checkSubscriptions, which connects,
 * acknowledges the first purchased subscription it finds and hands off to querySkuDetails.
 * querySkuDetails fills skuDetailsMap and shows one of three states: the active plan
 * (showPlanContent), the plan picker (showPlans) or the failure views. The fields selectedPlan,
 * purchase and skuDetailsMap are shared by the touch handlers, the restore click and the
 * receiver's onPay listener.
 */
package com.dralania.showtime.mememaker.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.config.AppConfig;
import app.dialog.LoadingDialog;
import app.util.ThreadUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.Glide;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.BaseActivity;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.receiver.PayReceiver;
import com.dralania.showtime.mememaker.utils.AppPreferences;
import com.dralania.showtime.mememaker.utils.BitmapUtils;
import com.dralania.showtime.mememaker.utils.LogUtils;
import com.dralania.showtime.mememaker.utils.MediaUtils;
import com.dralania.showtime.mememaker.utils.Revision;
import com.dralania.showtime.mememaker.utils.SubscriptionChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Revision(R.layout.activity_pay)

public class PayActivity extends BaseActivity {

    @BindView(R.id.pay_intent_view)
    LinearLayout payIntentView;
    @BindView(R.id.pay_ins_view)
    ScrollView payInsView;
    @BindView(R.id.pay_back)
    ImageButton payBack;
    @BindView(R.id.pay_terms)
    TextView payTerms;
    @BindView(R.id.pay_pp)
    TextView payPP;
    @BindView(R.id.pay_month_card)
    CardView payMonthCard;
    @BindView(R.id.pay_month_bor)
    RelativeLayout payMonthBor;
    @BindView(R.id.pay_month_unit)
    TextView payMonthUnit;
    @BindView(R.id.pay_month_price)
    TextView payMonthPrice;
    @BindView(R.id.pay_month_view)
    RelativeLayout payMonthView;
    @BindView(R.id.pay_week_card)
    CardView payWeekCard;
    @BindView(R.id.pay_off)
    TextView payOff;
    @BindView(R.id.pay_week_bor)
    RelativeLayout payWeekBor;
    @BindView(R.id.pay_week_unit)
    TextView payWeekUnit;
    @BindView(R.id.pay_week_price)
    TextView payWeekPrice;
    @BindView(R.id.pay_week_price_old)
    TextView payWeekPriceOld;
    @BindView(R.id.pay_week_view)
    RelativeLayout payWeekView;
    @BindView(R.id.pay_n_view)
    LinearLayout payNView;
    @BindView(R.id.pay_content)
    TextView payContent;
    @BindView(R.id.pay_btn)
    TextView payButton;
    @BindView(R.id.pay_btn_card)
    CardView payBtnCard;
    @BindView(R.id.pay_restore)
    TextView payRestore;
    @BindView(R.id.pay_n_y)
    LinearLayout payNYView;
    @BindView(R.id.pay_y_view)
    LinearLayout payYView;
    @BindView(R.id.pay_plan_content)
    TextView payPlanContent;
    @BindView(R.id.pay_n_n)
    LinearLayout payNNView;
    @BindView(R.id.pay_n_n_btn)
    CardView payRetry;
    @BindView(R.id.pay_ins_text)
    TextView payInsText;

    /**
     * Holds SkuDetails under the keys "week" and "month" only. The old-user weekly SKU is never
     * stored here; only its price is shown. Lookups return null until querySkuDetails has
     * answered.
     */
    private HashMap<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    private LoadingDialog loadingDialog;
    /**
     * 0 until the plan picker is shown, 1 for the weekly plan, 2 for the monthly plan. While it is
     * 0, the plan cards ignore taps and the pay button launches nothing.
     */
    private int selectedPlan = 0;
    /**
     * Set only when an active subscription has been acknowledged or restored. A non-null value
     * makes querySkuDetails show the plan content instead of the picker.
     */
    private Purchase purchase = null;
    /**
     * Read from the launching intent's "pay_source" extra. It is attached as "source" to every
     * analytics event this screen logs.
     */
    private String paySource;
    /**
     * Registered in setupViews and unregistered in onDestroy, so both must run for each instance.
     */
    private PayReceiver payReceiver;

    /**
     * Shows the loading dialog, then connects the billing client and queries active "subs"
     * purchases. Every branch ends in querySkuDetails or in the failure views, and both of those
     * dismiss the dialog. A failed purchase query has no branch, so nothing further happens on
     * that path.
     */
    private void checkSubscriptions() {
        loadingDialog.show();
        MyApplication.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Response code 0 is the billing library's OK code; any other setup result goes to
                // the failure views.
                if (billingResult.getResponseCode() == 0) {
                    MyApplication.billingClient.queryPurchasesAsync("subs", new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult queryResult, List<Purchase> list) {
                            if (queryResult.getResponseCode() == 0) {
                                // Becomes true once an acknowledgement has been sent.
                                // querySkuDetails then runs from the acknowledgement callback
                                // instead of below, so it runs exactly once on each path.
                                boolean[] pending = new boolean[1];
                                pending[0] = false;
                                if (list.size() > 0) {
                                    // Clears any earlier result first. The loop variable below
                                    // shadows this field, which is why the callback writes
                                    // PayActivity.this.purchase explicitly.
                                    purchase = null;
                                    for (Purchase purchase : list) {
                                        // Purchase state 1 is PURCHASED; pending purchases are
                                        // skipped.
                                        if (purchase.getPurchaseState() == 1) {
                                            pending[0] = true;
                                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                                    .setPurchaseToken(purchase.getPurchaseToken())
                                                    .build();

                                            MyApplication.billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                                @Override
                                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                    // The field is set only when the acknowledgement
                                                    // succeeds. querySkuDetails runs either way, so a
                                                    // failed acknowledgement leads to the plan picker
                                                    // instead of the plan content.
                                                    if (billingResult.getResponseCode() == 0) {
                                                        PayActivity.this.purchase = purchase;
                                                    }
                                                    querySkuDetails();
                                                }
                                            });
                                            // Stops at the first purchased entry, so at most one
                                            // acknowledgement is sent per check.
                                            break;
                                        }
                                    }
                                } else {
                                    purchase = null;
                                }
                                // 等待订阅确认完成: a sent acknowledgement goes on in its callback
                                if (!pending[0]) {
                                    querySkuDetails();
                                }
                            }
                        }
                    });
                } else {
                    // Setup failed, so the loading dialog is dismissed and payNNView replaces
                    // payNYView. The null checks cover the views not being bound when the callback
                    // arrives.
                    ThreadUtils.runOnMain(() ->
                    {
                        loadingDialog.dismiss();
                        if (payNYView != null && payNNView != null) {
                            payNYView.setVisibility(View.GONE);
                            payNNView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            // Does the same as the setup-failure branch above, for the disconnect callback.
            private void hideLoadingShowNN() {
                loadingDialog.dismiss();
                if (payNYView != null && payNNView != null) {
                    payNYView.setVisibility(View.GONE);
                    payNNView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                //连接断开
                ThreadUtils.runOnMain(() -> hideLoadingShowNN());
            }
        });
    }

    /**
     * Requests details for the three subscription SKUs and uses the prices to choose what to
     * display. The display work is posted through ThreadUtils.runOnMain, because the listener runs
     * inside a billing callback.
     */
    private void querySkuDetails() {
        // A one-element array lets the anonymous listener below assign the month price; a plain
        // local would have to be effectively final.
        final String[] showMonthPrice = {""};
        List<String> skuList = new ArrayList<>();
        skuList.add("showcut_pro_1week");
        skuList.add("showcut_pro_month");
        skuList.add("showcut_pro_weekly_old_user");
        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("subs");
        MyApplication.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {

            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                String showWeekOldPrice = "";
                String showWeekPrice = "";
                // SKUs not named in the switch are ignored. If the list is empty, every price
                // stays "" and, without an active purchase, the failure views are shown.
                for (SkuDetails details : skuDetailsList) {
                    switch (details.getSku()) {
                        case "showcut_pro_1week":
                            skuDetailsMap.put("week", details);
                            showWeekPrice = details.getPrice();
                            break;
                        case "showcut_pro_month":
                            skuDetailsMap.put("month", details);
                            showMonthPrice[0] = details.getPrice();
                            break;
                        case "showcut_pro_weekly_old_user":
                            showWeekOldPrice = details.getPrice();
                            break;
                    }
                }
                if (purchase != null) {//订阅验证成功，显示订阅信息页面
                    // Marks the session as subscribed. initContent reads this on the next opening
                    // to show the back button without the delayed fade.
                    AppConfig.sessionCount = 1;
                    // The first weekly or monthly SKU found in the purchase decides which plan
                    // text is shown. A purchase holding neither SKU posts nothing.
                    for (String sku : purchase.getSkus()) {
                        if (sku.equals("showcut_pro_1week")) {
                            postShowPlanContent(showWeekPrice, true);
                            break;
                        } else if (sku.equals("showcut_pro_month")) {
                            postShowPlanContent(showMonthPrice[0], false);
                            break;
                        }
                    }
                } else
                    //订阅验证不成功可以执行的代码
                    if (!showMonthPrice[0].equals("")) {
                        // This branch runs only when the month SKU returned a price. An empty
                        // month price means the product list did not load, and the else branch
                        // shows the failure views.
                        AppConfig.sessionCount = 0;
                        postShowPlans(showMonthPrice[0], showWeekPrice, showWeekOldPrice);
                        // Weekly is the default choice. Moving off 0 also enables the plan-card
                        // taps in onClick.
                        selectedPlan = 1;
                    } else {
                        ThreadUtils.runOnMain(() ->
                        {
                            loadingDialog.dismiss();
                            if (payNYView != null && payNNView != null) {
                                payNYView.setVisibility(View.GONE);
                                payNNView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
            }
        });
    }

    /**
     * Runs 3000 ms after initContent hides the back button, so it checks that the button is still
     * bound before animating.
     */
    private void fadeInBack() {
        if (payBack != null) {
            fadeIn(payBack);
        }
    }

    /**
     * Always returns true, consuming every touch. Press and release are drawn by hand through the
     * card elevation (1 dp pressed, 4 dp released) and the button colour.
     */
    private boolean onPayButtonTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                payBtnCard.setCardElevation(BitmapUtils.dpToPx(PayActivity.this, 1));
                payButton.setBackgroundColor(getResources().getColor(R.color.FFFFD44D));
                break;
            // The purchase starts on release, wherever the finger ends. The plan comes from
            // selectedPlan: 1 takes the "week" details, 2 the "month" details, and 0 leaves
            // skuDetails null, so nothing launches.
            case MotionEvent.ACTION_UP:
                payBtnCard.setCardElevation(BitmapUtils.dpToPx(PayActivity.this, 4));
                payButton.setBackgroundColor(getResources().getColor(R.color.FFFFC639));
                SkuDetails skuDetails = null;
                switch (selectedPlan) {
                    case 1:
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("source", paySource);
                        MediaUtils.logEvent(hashMap, false, "", "subscribe_1week_click");
                        skuDetails = skuDetailsMap.get("week");
                        break;
                    case 2:
                        HashMap<String, String> hashMap2 = new HashMap<>();
                        hashMap2.put("source", paySource);
                        MediaUtils.logEvent(hashMap2, false, "", "subscribe_1month_click");
                        skuDetails = skuDetailsMap.get("month");
                        break;
                }
                // A null entry means details for that plan never loaded, so no billing flow is
                // started. Only the launch response code is logged here.
                if (skuDetails != null) {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();
                    int responseCode = MyApplication.billingClient.launchBillingFlow(this, flowParams).getResponseCode();
                    LogUtils.logDebug(className, "google_pay initView: " + responseCode);
                }
                break;
        }
        return true;
    }

    /**
     * Lowers the retry card while it is pressed. On release it restores 8 dp and runs the whole
     * subscription check again, which also shows the loading dialog.
     */
    private boolean onRetryTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                payRetry.setCardElevation(BitmapUtils.dpToPx(PayActivity.this, 1));
                break;
            case MotionEvent.ACTION_UP:
                payRetry.setCardElevation(BitmapUtils.dpToPx(PayActivity.this, 8));
                checkSubscriptions();
                break;
        }
        return true;
    }

    /**
     * Shows the plan picker: it reveals payNYView and payNView, hides payYView and fills in the
     * three prices. The styling set here is the reverse of showPlanContent, because either may
     * follow the other on the same screen.
     */
    private void showPlans(String showMonthPrice, String showWeekPrice, String showWeekOldPrice) {
        loadingDialog.dismiss();
        if (payNView != null) {
            payNYView.setVisibility(View.VISIBLE);
            payNNView.setVisibility(View.GONE);
            // isPay chooses between the first-time and repeat instruction texts.
            if (AppPreferences.getInstance().isPay()) {
                payInsText.setText(getResources().getString(R.string.pay_ins_no_first));
            } else {
                payInsText.setText(getResources().getString(R.string.pay_ins_first));
            }
            payTerms.setTextColor(getResources().getColor(R.color.B3000000));
            payPP.setTextColor(getResources().getColor(R.color.B3000000));
            payInsText.setTextColor(getResources().getColor(R.color.B3000000));
            payIntentView.setBackgroundColor(getResources().getColor(R.color.FFFCE9C9));
            payInsView.setBackgroundColor(getResources().getColor(R.color.FFFCE9C9));
            Glide.with(this)
                    .load(R.drawable.white_30_close)
                    .into(payBack);

            payRestore.setVisibility(View.VISIBLE);
            payNView.setVisibility(View.VISIBLE);
            payYView.setVisibility(View.GONE);
            payIntentView.setVisibility(View.VISIBLE);
            payInsView.setVisibility(View.VISIBLE);
            payMonthPrice.setText(showMonthPrice);
            payWeekPrice.setText(showWeekPrice);
            // String.format puts the old-user weekly price into the resource's placeholder, then
            // Html.fromHtml renders the resource's markup.
            payWeekPriceOld.setText(Html.fromHtml(String.format(getResources().getString(R.string.pay_week_price_old), showWeekOldPrice)));
            payContent.setText(Html.fromHtml(getResources().getString(R.string.pay_content)));
            // Leaves the button label alone unless the weekly-subscriber flag is set.
            updateContinueText();
        }
    }

    /**
     * Only ever switches the label to pay_continue; it never switches it back. It is called both
     * after the picker is shown and after the purchase-history lookup in initContent sets the
     * flag.
     */
    private void updateContinueText() {
        if (AppPreferences.getInstance().isPayWeek()) {
            payButton.setText(getResources().getString(R.string.pay_continue));
        }
    }

    /**
     * Called from the billing callback and hands the UI update to ThreadUtils.runOnMain.
     */
    private void postShowPlans(String showMonthPrice, String showWeekPrice, String showWeekOldPrice) {
        ThreadUtils.runOnMain(() -> showPlans(showMonthPrice, showWeekPrice, showWeekOldPrice));
    }

    /**
     * Highlights the chosen card by giving it 8 dp elevation and the pay_set_bg border, and sets
     * the other card to 1 dp with pay_unset_bg. Values other than 1 and 2 change nothing.
     */
    private void selectPlan(int plan) {
        switch (plan) {
            // The payOff label is raised and lowered together with the weekly card.
            case 1:
                selectedPlan = 1;
                payMonthCard.setCardElevation(BitmapUtils.dpToPx(PayActivity.this, 1));
                payMonthBor.setBackground(getResources().getDrawable(R.drawable.pay_unset_bg));
                payMonthUnit.setBackgroundColor(getResources().getColor(R.color.F6EFFC639));
                payWeekCard.setCardElevation(BitmapUtils.dpToPx(PayActivity.this, 8));
                payOff.setElevation(BitmapUtils.dpToPx(PayActivity.this, 8));
                payWeekBor.setBackground(getResources().getDrawable(R.drawable.pay_set_bg));
                payWeekUnit.setBackgroundColor(getResources().getColor(R.color.FFFFC639));
                // Users flagged as former weekly subscribers see pay_continue; everyone else sees
                // the free-trial label on the weekly plan.
                if (AppPreferences.getInstance().isPayWeek()) {
                    payButton.setText(getResources().getString(R.string.pay_continue));
                } else {
                    payButton.setText(getResources().getString(R.string.pay_free_trial));
                }
                break;
            // The monthly plan always gets pay_continue, whatever the weekly flag says.
            case 2:
                selectedPlan = 2;
                payWeekCard.setCardElevation(BitmapUtils.dpToPx(PayActivity.this, 1));
                payOff.setElevation(BitmapUtils.dpToPx(PayActivity.this, 1));
                payWeekBor.setBackground(getResources().getDrawable(R.drawable.pay_unset_bg));
                payWeekUnit.setBackgroundColor(getResources().getColor(R.color.F6EFFC639));
                payMonthCard.setCardElevation(BitmapUtils.dpToPx(PayActivity.this, 8));
                payMonthBor.setBackground(getResources().getDrawable(R.drawable.pay_set_bg));
                payMonthUnit.setBackgroundColor(getResources().getColor(R.color.FFFFC639));
                payButton.setText(getResources().getString(R.string.pay_continue));
                break;
            default:
                break;
        }
    }

    /**
     * Reverses the argument order for showPlanContent, which takes isWeek first.
     */
    private void postShowPlanContent(String priceMax, boolean isWeek) {
        ThreadUtils.runOnMain(() -> showPlanContent(isWeek, priceMax));
    }

    /**
     * Shows the active-plan state: it hides the picker and the restore link, reveals payYView and
     * formats the plan text with the given price. The price may be "" when the matching details
     * were not loaded.
     */
    private void showPlanContent(boolean isWeek, String price) {
        loadingDialog.dismiss();
        if (payYView != null) {
            if (AppPreferences.getInstance().isPay()) {
                payInsText.setText(getResources().getString(R.string.pay_ins_no_first));
            } else {
                payInsText.setText(getResources().getString(R.string.pay_ins_first));
            }
            payTerms.setTextColor(getResources().getColor(R.color.B3ffffff));
            payPP.setTextColor(getResources().getColor(R.color.B3ffffff));
            payInsText.setTextColor(getResources().getColor(R.color.B3ffffff));
            // Removing the backgrounds undoes the colour that showPlans sets, in case the picker
            // was shown first.
            payIntentView.setBackground(null);
            payInsView.setBackground(null);

            Glide.with(this)
                    .load(R.mipmap.files_back)
                    .into(payBack);

            payRestore.setVisibility(View.GONE);
            payNView.setVisibility(View.GONE);
            payYView.setVisibility(View.VISIBLE);
            payInsView.setVisibility(View.VISIBLE);
            payIntentView.setVisibility(View.VISIBLE);

            if (isWeek)
                payPlanContent.setText(String.format(getResources().getString(R.string.pay_plan_week), price));
            else {
                payPlanContent.setText(String.format(getResources().getString(R.string.pay_plan_month), price));
            }
        }
    }


    /**
     * Animates alpha from 0 to 1 over 500 ms, starting from the 0 alpha set in initContent.
     */
    private void fadeIn(ImageButton view) {
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        fadeAnim.setDuration(500);
        fadeAnim.start();
    }

    /**
     * The plan-card cases act only after the picker is loaded (selectedPlan is not 0) and only
     * when the tapped plan differs from the current one. Tapping the selected card again is
     * ignored.
     */
    @OnClick({R.id.pay_back, R.id.pay_restore, R.id.pay_month_view,R.id.pay_week_view,R.id.pay_pp,R.id.pay_terms})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_back:
                finish();
                break;
            case R.id.pay_week_view:
                if(selectedPlan!=0 && selectedPlan!=1)
                    selectPlan(1);
                break;
            case R.id.pay_month_view:
                if(selectedPlan!=0 && selectedPlan!=2)
                    selectPlan(2);
                break;
            case R.id.pay_pp:
                // Opens the policy page with a plain ACTION_VIEW intent, so whichever app handles
                // the link shows it.
                Intent pp_intent = new Intent();
                pp_intent.setAction("android.intent.action.VIEW");
                Uri pp_content_url = Uri.parse("https://policies.example/html/PrivacyPolicy.html");
                pp_intent.setData(pp_content_url);
                startActivity(pp_intent);
                break;
            case R.id.pay_terms:
                Intent terms_intent = new Intent();
                terms_intent.setAction("android.intent.action.VIEW");
                Uri terms_content_url = Uri.parse("https://policies.example/html/TermsofService.html");
                terms_intent.setData(terms_content_url);
                startActivity(terms_intent);
                break;
            case R.id.pay_restore:
                // Restore relies on SubscriptionChecker's result. A result of 1 leads to a local
                // purchase query; any other value shows the failure toast.
                SubscriptionChecker.checkSubscription(new SubscriptionChecker.ResultCallback() {
                    @Override
                    public void onResult(int isSubscribe) {
                        if (isSubscribe == 1) {
                            MyApplication.billingClient.queryPurchasesAsync("subs", new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult queryResult, List<Purchase> list) {
                                    // Takes only the first purchased entry and stores it in the
                                    // field before checking its SKUs. The price comes from
                                    // skuDetailsMap, so if details were never loaded nothing is
                                    // shown, even though the purchase field is set.
                                    if (queryResult.getResponseCode() == 0 && list.size() > 0) {
                                        for (Purchase purchase : list) {
                                            if (purchase.getPurchaseState() == 1) {
                                                PayActivity.this.purchase = purchase;
                                                String price;
                                                for (String sku :
                                                        PayActivity.this.purchase.getSkus()) {
                                                    if (sku.equals("showcut_pro_1week")) {
                                                        SkuDetails skuDetails = skuDetailsMap.get("week");
                                                        if (skuDetails != null) {
                                                            price = skuDetails.getPrice();
                                                            postShowPlanContent(price, true);
                                                        }
                                                        break;
                                                    } else if (sku.equals("showcut_pro_month")) {
                                                        SkuDetails skuDetails = skuDetailsMap.get("month");
                                                        if (skuDetails != null) {
                                                            price = skuDetails.getPrice();
                                                            postShowPlanContent(price, false);
                                                        }
                                                        break;
                                                    }
                                                }
                                                // Stops after the first purchased subscription,
                                                // matching the single acknowledgement in
                                                // checkSubscriptions.
                                                break;
                                            }
                                        }
                                    }
                                }
                            });
                        } else {
                            // The toast is posted through ThreadUtils.runOnMain because this
                            // result arrives in a callback.
                            ThreadUtils.runOnMain(() -> showRestoreFail());
                        }
                    }

                    private void showRestoreFail() {
                        Toast.makeText(PayActivity.this, getResources().getString(R.string.pay_restore_fail), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        unregisterReceiver(payReceiver);
    }

    @Override
    public void initContent(Bundle bundle) {
        // The caller must supply a "pay_source" extra; both the extras bundle and the string are
        // used without null checks.
        Bundle payBundle = getIntent().getExtras();
        paySource = payBundle.getString("pay_source");

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("source", paySource);
        MediaUtils.logEvent(hashMap, false, "", "subscribe_show");
        // The back button starts hidden and fades in after 3000 ms. Two cases skip this: a session
        // already marked subscribed (sessionCount 1), and the "app_start" source. For example,
        // opening from "app_start" with sessionCount 0 shows the button at once.
        if (!(AppConfig.sessionCount == 1 || paySource.equals("app_start"))) {
            payBack.setAlpha(0f);
            ThreadUtils.runOnMainDelayed(() -> fadeInBack(), 3000);
        }
        // Runs before the history query below; the two callbacks may finish in either order.
        checkSubscriptions();

        // The history is checked only while the weekly flag is unset. Any past record holding the
        // weekly SKU sets the flag and refreshes the button label.
        if (!AppPreferences.getInstance().isPayWeek()) {
            MyApplication.billingClient.queryPurchaseHistoryAsync("subs", new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                    if(list!=null){
                        for (PurchaseHistoryRecord record:list){
                            for (String sku:record.getSkus())
                                if(sku.equals("showcut_pro_1week"))
                                {
                                    AppPreferences.getInstance().setPayWeek(true);
                                    ThreadUtils.runOnMain(()->{refreshContinueText();});
                                    // Leaves only the SKU loop of the current record; later
                                    // records are still scanned.
                                    break;
                                }
                        }
                    }
                }

                private void refreshContinueText() {
                    updateContinueText();
                }
            });
        }
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void setupViews() {
        // The receiver listens only for PayReceiver.payAction. The onPay listener attached below
        // is how this screen reacts to a completed purchase.
        payReceiver = new PayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PayReceiver.payAction);

        loadingDialog = new LoadingDialog(this, getResources().getString(R.string.load_text));
        // Cancelling the loading dialog moves the screen to the same failure views used when
        // billing setup fails.
        loadingDialog.setCancelListener(new LoadingDialog.LoadingCancelListener() {
            @Override
            public void onCancel() {
                loadingDialog.dismiss();
                payNYView.setVisibility(View.GONE);
                payNNView.setVisibility(View.VISIBLE);
            }
        });

        // On API 33 and later, the flag form of registerReceiver is used with
        // RECEIVER_NOT_EXPORTED, so the receiver does not take broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver, filter);
        }
        payReceiver.setPayListener(new PayReceiver.PayListener() {
            @Override
            public void onPay() {
                LogUtils.logDebug(className, "google_pay onPayEvent: 订购成功");
                // The no-watermark flag is set before the plan check, so it is stored even when
                // selectedPlan is still 0.
                AppPreferences.getInstance().setNoWaterMark(true);
                SkuDetails skuDetails = null;
                switch (selectedPlan) {
                    case 1:
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("source", paySource);
                        MediaUtils.logEvent(hashMap, false, "", "subscribe_1week_success");
                        skuDetails = skuDetailsMap.get("week");
                        break;
                    case 2:
                        HashMap<String, String> hashMap2 = new HashMap<>();
                        hashMap2.put("source", paySource);
                        MediaUtils.logEvent(hashMap2, false, "", "subscribe_1month_success");
                        skuDetails = skuDetailsMap.get("month");
                        break;
                }
                // Only a known plan leads to the plan-content view. If the map lacks the details,
                // the price falls back to "", so the view still changes, without a price.
                if (selectedPlan == 1 || selectedPlan == 2) {
                    String price = skuDetails != null ? skuDetails.getPrice() : "";
                    boolean isWeek = selectedPlan == 1;
                    postShowPlanContent(price, isWeek);
                }
            }
        });
        // Raw touch listeners, rather than clicks, let both cards animate their elevation between
        // press and release.
        payButton.setOnTouchListener((view, motionEvent)->onPayButtonTouch(view,motionEvent));
        payRetry.setOnTouchListener((view, motionEvent)->onRetryTouch(view,motionEvent));
        // These three texts are drawn underlined so they read as links.
        payTerms.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        payPP.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        payRestore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }
}
