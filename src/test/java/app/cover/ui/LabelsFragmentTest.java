/*
 * Checks that the label-groups fragment, attached to a bare FragmentActivity, fills its list from
 * a ReplacementServer that is started before each test and stopped after it. The test polls the
 * main looper until the list has an adapter and lays the list out at a fixed size so its rows
 * exist. It then reads the group count, the second group's name and the size of that group's
 * nested label grid.
 */
package app.cover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;


import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.ReplacementServer;

/**
 * The Category tab: the label groups from the server are listed by group name, each with its
 * labels in a grid under it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LabelsFragmentTest {

    private ReplacementServer server;

    @Before
    public void pointTheClientAtTheServer() throws Exception {
        server = AppHost.startServer(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void listsTheLabelGroupsWithTheirLabels() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new LabelsFragment()).commitNow();
        RecyclerView list = activity.findViewById(R.id.labels_list);

        // Polls every 20 ms for up to ten seconds. Sleeping gives background work time to finish,
        // and idling the main looper runs the callbacks it posted, which is where the adapter is
        // expected to be set.
        long deadline = System.currentTimeMillis() + 10000;
        while (list.getAdapter() == null) {
            assertTrue("no label groups shown", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Without an explicit measure and layout no view holders are bound, and
        // findViewHolderForAdapterPosition would return null. The 5000-pixel height leaves room
        // for the row at position 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);

        // The groups of stubs/server/data/catalog.json.
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is the second of the two groups. Its row holds the name TextView and a nested
        // RecyclerView of labels.
        View moods = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Moods", ((TextView) moods.findViewById(R.id.labels_name)).getText().toString());
        RecyclerView labels = moods.findViewById(R.id.labels_label);
        assertEquals(2, labels.getAdapter().getItemCount());
    }
}
