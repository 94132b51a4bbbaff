package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.bean.TemplateBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad page of the template preview pager keeps only its first child when it is bound again, so
 * a recycled page shows no ad views left from an earlier position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TemplateAdapterTest {

    @Test
    public void aReboundAdPageDropsEveryViewButTheFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An ad source the adapter does not load from, so no ad arrives during the test.
        AppConfig.adNetwork = 9;
        TemplateBean ad = new TemplateBean();
        ad.setAds(true);
        List<TemplateBean> templates = new ArrayList<>();
        templates.add(ad);
        // As NPreviewActivity builds it.
        TemplateAdapter adapter = new TemplateAdapter(activity, activity, templates);

        FrameLayout parent = new FrameLayout(activity);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        ViewGroup adContainer = holder.itemView.findViewById(R.id.preview_ads_view);
        View first = new View(activity);
        adContainer.removeAllViews();
        adContainer.addView(first);
        for (int i = 0; i < 3; i++) {
            adContainer.addView(new View(activity));
        }

        adapter.onBindViewHolder(holder, 0);

        assertEquals(1, adContainer.getChildCount());
        assertSame(first, adContainer.getChildAt(0));
    }
}
