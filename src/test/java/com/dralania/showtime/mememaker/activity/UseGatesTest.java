/*
 * Walks each branch of the preview's Use action on its own template: a template that needs a newer
 * app, a free one, a pro one, one offering pay or an ad, a rewarded one, a subscriber, and storage
 * denied. use opens a template's preview from the main screen, taps a button, and polls until an
 * activity intent appears or a new update or pay dialog shows, then returns the intent or null.
 * subscribe sets the purchases the billing client reports. The static preview field keeps the last
 * preview open so the permission it requested can be read after use returns.
 */
package com.dralania.showtime.mememaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import app.dialog.MessageDialog;
import app.dialog.PayDialog;

import com.android.billingclient.api.Purchase;
import com.dralania.showtime.mememaker.base.MyApplication;

import com.dralania.showtime.mememaker.bean.TemplateBean;
import app.config.AppConfig;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.host.AppHost;
import com.dralania.showtime.mememaker.host.ServerTest;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The gates of the preview's "Use", one branch each, on the template shown. */
@RunWith(RobolectricTestRunner.class)
public class UseGatesTest extends ServerTest {

    /**
     * Holds the latest preview past use's return, so a test can inspect the permissions it asked
     * for.
     */
    private static Activity preview;

    /** Opens this template's preview from the Home grid, taps the view, returns what it started. */
    private static Intent use(Activity main, String template, int button) throws Exception {
        preview = PreviewTest.openPreview(main, template);
        // The dialog showing before the tap is remembered, so an older dialog cannot end the wait.
        Dialog before = ShadowDialog.getLatestDialog();
        // The view button sits on the preview's page and other ids on the preview itself, so the
        // lookup depends on which button is passed.
        AppHost.tap(button == R.id.preview_btn_view ? PreviewTest.page(preview).findViewById(button) : preview.findViewById(button));
        Intent next = null;
        // Until it opens something, or asks to update or to pay.
        for (long end = System.currentTimeMillis() + 5000; next == null && (shownDialog() == before
                || !(shownDialog() instanceof MessageDialog || shownDialog() instanceof PayDialog)) && System.currentTimeMillis() < end; ) {
            // Each pass advances 100 ms of looper time; after 5 seconds of wall-clock time the
            // loop gives up and next stays null.
            AppHost.run(100);
            next = shadowOf(preview).getNextStartedActivity();
        }
        // Finishing the preview makes the next call open a fresh one.
        preview.finish();
        return next;
    }

    private static Intent use(Activity main, String template) throws Exception {
        return use(main, template, R.id.preview_btn_view);
    }

    private static Activity openMain() throws Exception {
        new PreviewTest().laterRunWithStorage();
        // Follows the splash for up to 15 seconds to the main screen it starts.
        return AppHost.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 15000);
    }

    private static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is showing, so dismissed dialogs do not count.
        return d != null && d.isShowing() ? d : null;
    }

    private static String opened(Intent next) {
        // The short class name is relative to the package, for example ".activity.FilesActivity".
        return next == null ? null : next.getComponent().getShortClassName();
    }

    private static void subscribe(boolean paid) throws Exception {
        // A paid account reports one purchase of the monthly product; an unpaid one reports an
        // empty list.
        MyApplication.billingClient.setPurchasesForTest(paid ? Collections.singletonList(new Purchase(
                "{\"productId\":\"showcut_pro_month\",\"purchaseToken\":\"t1\",\"purchaseState\":0}", ""))
                : Collections.emptyList());
    }

    @Test
    public void eachGateOfUse() throws Exception {
        subscribe(false);
        Activity main = openMain();

        // A template newer than this app: the update dialog, nothing opens.
        assertNull(use(main, "Next Version Frame"));
        assertTrue(shownDialog() instanceof MessageDialog);
        shownDialog().dismiss();

        assertEquals(".activity.FilesActivity", opened(use(main, "Three Slides")));
        Intent pay = use(main, "Pro Frame");
        assertEquals(".activity.PayActivity", opened(pay));
        assertEquals("member_template", pay.getStringExtra("pay_source"));
        assertNull(use(main, "Pro or Ad Frame"));
        assertTrue(shownDialog() instanceof PayDialog);
        shownDialog().dismiss();
        // -1: the rewarded ad (the stand-in rewards), then the editor.
        AppConfig.adNetwork = 0;
        assertEquals(".lottie.LFilesActivity", opened(use(main, "Rewarded Frame")));

        // A subscriber skips the tariff.
        subscribe(true);
        // The same pro template that opened the paywall above now opens the editor.
        assertEquals(".lottie.LFilesActivity", opened(use(main, "Pro Frame")));
        subscribe(false);

        // Storage not granted: asked for, the editor does not open.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // use returns the permission request intent instead of an editor intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, use(main, "Three Slides").getAction());
        // The preview kept in the static field must have asked for read storage first.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(preview).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void theGuidesUseLetsASubscriberSkipTheTariffToo() throws Exception {
        Activity main = openMain();
        subscribe(true);
        try {
            // Taps the guide's own Use button instead of the preview's view button.
            assertEquals(".lottie.LFilesActivity", opened(use(main, "Pro Frame", R.id.guide_use_btn_view)));
        } finally {
            // Purchases are cleared in finally so later tests start unpaid.
            subscribe(false);
        }
    }
}
