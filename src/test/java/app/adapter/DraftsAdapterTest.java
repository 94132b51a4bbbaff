/*
 * Robolectric tests that put a DraftsAdapter of eight drafts into a two-column grid in a bare
 * activity, then click the "more", image and delete views of bound items and check which delete
 * button is visible. setUp builds the adapter with a listener that appends "open n" or "delete n"
 * to events, so each test can compare everything the adapter reported in one assertion. Each test
 * sets the adapter and calls layout() before looking up holders, because
 * findViewHolderForAdapterPosition only finds positions that have been laid out.
 */
package app.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.bean.MediaBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The draft grid of Me > Drafts in its delete mode: "more" on a draft shows its delete button and
 * hides the one shown before, a tap on a draft with the button showing only hides it, and delete
 * and open report the draft's position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DraftsAdapterTest {

    private RecyclerView grid;
    private DraftsAdapter adapter;
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // A started activity gives the grid a window to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<MediaBean> drafts = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // The paths name no real file. Only the names and positions matter to these tests.
            drafts.add(new MediaBean("draft" + i, "/nowhere/draft" + i + ".jpg", Uri.EMPTY, 0, 0));
        }
        // As MineDraftFragment builds it.
        adapter = new DraftsAdapter(activity, drafts, 100);
        // Positions are recorded as strings, so the order of opens and deletes can be asserted as
        // one list.
        adapter.setListener(new DraftsAdapter.OnDraftClickListener() {
            @Override
            public void onItemClick(DraftsAdapter.DraftViewHolder vh, int position) {
                events.add("open " + position);
            }

            @Override
            public void onDeleteClick(DraftsAdapter.DraftViewHolder vh, int position) {
                events.add("delete " + position);
            }
        });
        grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 2));
        // With no item animator, notifyItemChanged rebinds the existing holder on the next layout.
        // A default animator may create a second holder for the change animation.
        grid.setItemAnimator(null);
        activity.setContentView(grid);
    }

    /**
     * An exact 400 x 2000 measure and layout makes the grid create and bind holders without a real
     * frame pass.
     */
    private void layout() {
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 400, 2000);
    }

    private View item(int position, int id) {
        // This throws NullPointerException if the position is not laid out, because
        // findViewHolderForAdapterPosition then returns null.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private boolean deleteShown(int position) {
        // Only VISIBLE counts as shown. INVISIBLE and GONE both read false.
        return item(position, R.id.item_drafts_grid_delete).getVisibility() == View.VISIBLE;
    }

    @Test
    public void onlyOneDraftShowsItsDeleteButton() {
        grid.setAdapter(adapter);
        layout();

        item(3, R.id.item_drafts_grid_more).performClick();
        // A rebind of another draft must not move which holder the selection points at.
        adapter.notifyItemChanged(0);
        // The rebind of position 0 only happens on this layout, before the next holder lookup.
        layout();
        item(1, R.id.item_drafts_grid_more).performClick();
        assertFalse(deleteShown(3));
        assertTrue(deleteShown(1));

        // Draft 1's delete button is showing, so this tap only hides it and records no event.
        item(1, R.id.item_drafts_grid_img).performClick();
        assertFalse(deleteShown(1));
        // Nothing is showing now, so this tap opens the draft and records "open 1".
        item(1, R.id.item_drafts_grid_img).performClick();

        item(5, R.id.item_drafts_grid_more).performClick();
        item(5, R.id.item_drafts_grid_delete).performClick();
        // The fragment's tap outside the drafts.
        adapter.clearSelection();
        assertFalse(deleteShown(5));

        // Exactly two events, in this order: the tap that only hid the button added nothing.
        assertEquals(Arrays.asList("open 1", "delete 5"), events);
    }

    @Test
    public void theGridOpensScrolledDown() {
        grid.setAdapter(adapter);
        // The scroll is requested before the first layout, so that layout starts at position 7 and
        // binds its holder in the first pass.
        grid.scrollToPosition(7);
        layout();
        item(7, R.id.item_drafts_grid_more).performClick();
        assertTrue(deleteShown(7));
    }
}
