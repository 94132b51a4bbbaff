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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J8: the gates of the preview's "Use", one branch each, on the template shown. */
@RunWith(RobolectricTestRunner.class)
public class UseGatesTest extends ServerTest {

    /** Sets the tariff of the templates in the preview, taps the view, returns what it started. */
    private static Intent use(Activity preview, int tariff, View button) throws Exception {
        for (TemplateBean t : AppConfig.templateList) {
            if (t != null) t.setTariff(tariff);
        }
        AppHost.tap(button);
        AppHost.run(600);
        return shadowOf(preview).getNextStartedActivity();
    }

    private static Intent use(Activity preview, int tariff) throws Exception {
        return use(preview, tariff, PreviewTest.page(preview).findViewById(R.id.preview_btn_view));
    }

    private static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static String opened(Intent next) {
        return next == null ? null : next.getComponent().getShortClassName();
    }

    private static void subscribe(boolean paid) throws Exception {
        MyApplication.billingClient.setPurchasesForTest(paid ? Collections.singletonList(new Purchase(
                "{\"productId\":\"showcut_pro_month\",\"purchaseToken\":\"t1\",\"purchaseState\":0}", ""))
                : Collections.emptyList());
    }

    @Test
    public void eachGateOfUse() throws Exception {
        new PreviewTest().laterRunWithStorage();
        subscribe(false);
        Activity preview = PreviewTest.openPreviewFromHome();

        // A template newer than this app: the update dialog, nothing opens.
        int version = AppConfig.templateList.get(0).getVersion();
        for (TemplateBean t : AppConfig.templateList) {
            if (t != null) t.setVersion(AppConfig.maxUploadWidth + 1);
        }
        assertNull(use(preview, 0));
        assertTrue(shownDialog() instanceof MessageDialog);
        shownDialog().dismiss();
        for (TemplateBean t : AppConfig.templateList) {
            if (t != null) t.setVersion(version);
        }

        assertEquals(".activity.FilesActivity", opened(use(preview, 0)));
        Intent pay = use(preview, -2);
        assertEquals(".activity.PayActivity", opened(pay));
        assertEquals("member_template", pay.getStringExtra("pay_source"));
        assertNull(use(preview, -3));
        assertTrue(shownDialog() instanceof PayDialog);
        shownDialog().dismiss();
        // -1: the rewarded ad (the stand-in rewards), then the editor.
        AppConfig.retryCount = 0;
        assertEquals(".activity.FilesActivity", opened(use(preview, -1)));

        // A subscriber skips the tariff.
        subscribe(true);
        assertEquals(".activity.FilesActivity", opened(use(preview, -2)));
        subscribe(false);

        // Storage not granted: asked for, the editor does not open.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, use(preview, 0).getAction());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(preview).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void theGuidesUseLetsASubscriberSkipTheTariffToo() throws Exception {
        new PreviewTest().laterRunWithStorage();
        Activity preview = PreviewTest.openPreviewFromHome();
        subscribe(true);
        try {
            assertEquals(".activity.FilesActivity", opened(use(preview, -2, preview.findViewById(R.id.guide_use_btn_view))));
        } finally {
            subscribe(false);
        }
    }
}
