package com.dralania.showtime.mememaker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dralania.showtime.mememaker.bean.UnreadBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The unread database as the home screen uses it: HomeFragment inserts a label's new templates,
 * HomeTabFragment marks one read, MainActivity drops rows older than seven days at launch and then
 * loads them grouped by label.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UnreadRepositoryTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Context context;
    private UnreadRepository repo;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        repo = UnreadRepository.getInstance();
    }

    /** HomeFragment's insert: {template id, label id, 0, time}; returns the row id it reads back. */
    private int insert(String id, String label, long time) {
        repo.insertUnread(context, new Object[]{id, label, 0, time});
        return repo.queryTemplateStatus(context, new String[]{id, label});
    }

    @Test
    public void newTemplatesAreGroupedByLabelAndOneIsMarkedRead() {
        long now = System.currentTimeMillis();
        int first = insert("11", "7", now);
        insert("12", "7", now);
        insert("21", "8", now);
        assertEquals(-1, (int) repo.queryTemplateStatus(context, new String[]{"11", "8"}));

        repo.updateUnreadStatus(context, new Object[]{1, first});

        HashMap<String, ArrayList<UnreadBean>> groups = repo.queryAllUnread(context);
        assertEquals(2, groups.size());
        assertEquals(2, groups.get("7").size());
        assertEquals(1, groups.get("8").size());
        for (UnreadBean bean : groups.get("7")) {
            assertEquals("7", bean.getTempLabel());
            assertEquals(bean.getTempId().equals("11"), bean.isTempStatus());
        }
        assertFalse(groups.get("8").get(0).isTempStatus());
    }

    @Test
    public void launchCleanUpDropsOnlyRowsOlderThanSevenDays() {
        long now = System.currentTimeMillis();
        insert("1", "7", now - 8 * DAY);
        insert("2", "7", now - 6 * DAY);
        insert("3", "9", now);

        // MainActivity binds the limit as text.
        repo.deleteOldUnread(context, new Object[]{"" + (now - 604800000L)});

        HashMap<String, ArrayList<UnreadBean>> groups = repo.queryAllUnread(context);
        assertEquals(1, groups.get("7").size());
        assertEquals("2", groups.get("7").get(0).getTempId());
        assertTrue(groups.containsKey("9"));
    }
}
