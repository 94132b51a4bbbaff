/*
 * Checks SubscriptionChecker.checkSubscription against the BillingClient placed in
 * MyApplication.billingClient. It must report 0 with no purchases, on a repeated call and with
 * only a pending purchase, and 1 once a purchased subscription is present. check() resets result
 * to -1 and reads it straight after the call. It therefore relies on the callback having run
 * before checkSubscription returns, and a -1 would show that it had not.
 */
package com.dralania.showtime.mememaker.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dralania.showtime.mememaker.base.MyApplication;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubscriptionCheckerTest {

    private int result = -1;

    private int check() {
        result = -1;
        SubscriptionChecker.checkSubscription(r -> result = r);
        return result;
    }

    @Test
    public void unpaidUntilTheTestSetsAPurchasedSubscription() throws Exception {
        BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication())
                .setListener((billingResult, purchases) -> { })
                .enablePendingPurchases()
                .build();
        MyApplication.billingClient = client;

        assertEquals(0, check());
        // Connected now: the second check queries without connecting again.
        assertEquals(0, check());

        client.setPurchasesForTest(Collections.singletonList(new Purchase(
                "{\"productId\":\"showcut_pro_month\",\"purchaseToken\":\"p1\",\"purchaseState\":4}", "")));
        assertEquals("a pending purchase does not unlock", 0, check());

        client.setPurchasesForTest(Collections.singletonList(new Purchase(
                "{\"productId\":\"showcut_pro_1week\",\"purchaseToken\":\"p2\",\"purchaseState\":0}", "")));
        assertEquals(1, check());
    }
}
