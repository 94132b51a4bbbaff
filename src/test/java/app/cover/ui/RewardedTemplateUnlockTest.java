/*
 * Builds a HomeTabFragment in a bare AppCompatActivity, fills it with ten templates of which only
 * the first (id 7001) has tariff -1, and taps that row's Use button. setUp installs the static
 * context, ApiClient and BillingClient held by MyApplication, and resets the AppConfig fields the
 * flow reads. The shared routine checks that a prompt dialog appears while AppConfig.templateId is
 * still not the locked id. It then confirms the prompt and expects templateId to become "7001".
 * Each test only picks AppConfig.adNetwork first, and the AppLovin test also initialises that SDK
 * with a rewarded unit id.
 */
package app.cover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.bean.Preview;
import com.dralania.showtime.mememaker.bean.TemplateBean;
import com.dralania.showtime.mememaker.utils.ApiClient;

import java.util.ArrayList;

import ads.max.core.AppLovinInitializer;
import app.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * "Use" on a tariff -1 template of the home grid, for an unpaid user: the template opens only after
 * the rewarded ad of the configured network (AppConfig.adNetwork) reports its reward.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RewardedTemplateUnlockTest {

    /**
     * Id of the only tariff -1 template, placed at grid position 0. The assertions compare
     * AppConfig.templateId with its string form "7001".
     */
    private static final int LOCKED_ID = 7001;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Set by hand because the runner uses a plain Application, so MyApplication's own setup
        // never runs.
        MyApplication.applicationContext = app;
        MyApplication.apiClient = new ApiClient(app);
        // The purchases listener ignores every update.
        MyApplication.billingClient = BillingClient.newBuilder(app).setListener((result, purchases) -> { })
                .enablePendingPurchases().build();
        // Test user: no analytics events.
        AppConfig.isTestUser = true;
        AppConfig.sessionCount = 0;
        // Cleared so that a value left by an earlier test cannot reach either templateId
        // assertion.
        AppConfig.templateId = null;
    }

    /**
     * Minimal template with version 0 and an empty Preview. Tariff -1 marks the locked one and 0
     * the free ones.
     */
    private static TemplateBean template(int id, int tariff) {
        TemplateBean bean = new TemplateBean();
        bean.setId(id);
        bean.setName("t" + id);
        bean.setTariff(tariff);
        bean.setVersion(0);
        bean.setPreview(new Preview());
        return bean;
    }

    @Test
    public void admobRewardOpensTheLockedTemplate() {
        AppConfig.adNetwork = 0;
        useLockedTemplateThenWatchTheAd();
    }

    @Test
    public void appLovinRewardOpensTheLockedTemplate() {
        AppConfig.adNetwork = 1;
        AppLovinInitializer.init(RuntimeEnvironment.getApplication(),
                new AppLovinInitializer.InitConfig().setRewardedAdUnitId("reward"), null);
        useLockedTemplateThenWatchTheAd();
    }

    private void useLockedTemplateThenWatchTheAd() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A FrameLayout with a generated id gives the fragment a container to be added to.
        FrameLayout root = new FrameLayout(activity);
        root.setId(View.generateViewId());
        activity.setContentView(root);

        ArrayList<TemplateBean> templates = new ArrayList<>();
        // i == 0 gives (7001, -1). i = 1..9 give ids 101..109 with tariff 0.
        for (int i = 0; i < 10; i++) {
            templates.add(template(i == 0 ? LOCKED_ID : 100 + i, i == 0 ? -1 : 0));
        }
        HomeTabFragment fragment = HomeTabFragment.newInstance(1, false, 0);
        // The fragment is handed the templates before commitNow attaches it.
        fragment.updateCache(templates);
        activity.getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = findRecycler(fragment.getView());
        // Exact 1080×1920 measure and layout so the row at adapter position 0 has a bound view
        // holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);

        View use = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.home_item_btn);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (0, 0) with no preceding DOWN is dispatched straight to the
        // button. The looper idle then runs whatever the touch posted.
        use.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // Unpaid: the "watch an ad" prompt shows and nothing is opened yet.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertNotEquals(String.valueOf(LOCKED_ID), AppConfig.templateId);

        prompt.findViewById(R.id.pro_button_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(String.valueOf(LOCKED_ID), AppConfig.templateId);
    }

    /**
     * Depth-first search that returns the first RecyclerView in child order, or null if there is
     * none. A null view also yields null, because instanceof is false for null.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
