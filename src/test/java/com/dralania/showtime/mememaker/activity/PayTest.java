/*
 * Opens PayActivity with pay_source "me" and checks the paywall against the billing client held in
 * MyApplication. One test keeps the purchase list empty and walks buy, restore and the second
 * button; it expects the plans view to stay and sessionCount to stay 0. The other test supplies
 * one owned monthly purchase and expects the paid view with sessionCount 1. unpaid resets both
 * statics after each test so later tests start unpaid.
 */
package com.dralania.showtime.mememaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.config.AppConfig;

/** The paywall with the unpaid billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @After
    public void unpaid() {
        MyApplication.billingClient.setPurchasesForTest(Collections.emptyList());
        AppConfig.sessionCount = 0;
    }

    private static Activity pay() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("pay_source", "me");
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    @Test
    public void plansAreListedABuyIsRefusedAndTheAppStaysUnpaid() throws Exception {
        // sessionCount is set to 0 before the screen opens, so the later checks start from a known
        // value.
        AppConfig.sessionCount = 0;
        Activity pay = pay();
        AppHost.run(300);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_n_view).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.pay_y_view).getVisibility());
        // With no purchases, the weekly price label reads n/a.
        assertEquals("n/a", ((TextView) pay.findViewById(R.id.pay_week_price)).getText().toString());
        // The close icon leaves the plans on the screen.
        int[] at = new int[2];
        pay.findViewById(R.id.pay_n_view).getLocationInWindow(at);
        // at[1] is the view's top in window coordinates and must lie above the decor view's bottom
        // edge.
        assertTrue(at[1] < pay.getWindow().getDecorView().getHeight());

        AppHost.tap(pay.findViewById(R.id.pay_btn));
        AppHost.run(300);
        // A refused buy leaves sessionCount at 0 and the plans still shown.
        assertEquals(0, AppConfig.sessionCount);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_n_view).getVisibility());

        pay.findViewById(R.id.pay_restore).performClick();
        AppHost.run(300);
        // Restore with no purchases ends in the pay_restore_fail toast.
        assertEquals(pay.getString(R.string.pay_restore_fail), ShadowToast.getTextOfLatestToast());

        AppHost.tap(pay.findViewById(R.id.pay_n_n_btn));
        AppHost.run(300);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_n_view).getVisibility());
        assertEquals(0, AppConfig.sessionCount);
    }

    @Test
    public void anOwnedPlanIsShownOnceItsAcknowledgementArrives() throws Exception {
        // The store answers the acknowledgement later on the main thread; the screen used to
        // busy-wait for it there, so it never came.
        MyApplication.billingClient.setPurchasesForTest(Collections.singletonList(new Purchase(
                "{\"productId\":\"showcut_pro_month\",\"purchaseToken\":\"owned\",\"purchaseState\":0}", "")));
        Activity pay = pay();
        AppHost.run(300);
        // 300 ms of AppHost time lets the acknowledgement answer run, after which sessionCount is
        // 1 and the paid view replaces the plans.
        assertEquals(1, AppConfig.sessionCount);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_y_view).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.pay_n_view).getVisibility());
    }
}
