package com.dralania.showtime.mememaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * LMergeActivity sets its play state icon by number (2131231044 while playing, 2131231045 when
 * paused); res/values/public.xml must keep those numbers on the pause and play drawables.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FixedDrawableIdsTest {

    @Test
    public void numberedIdsAreThePauseAndPlayIcons() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("drawable/merge_pause", res.getResourceTypeName(2131231044) + "/" + res.getResourceEntryName(2131231044));
        assertEquals("drawable/merge_play", res.getResourceTypeName(2131231045) + "/" + res.getResourceEntryName(2131231045));
        assertNotNull(BitmapFactory.decodeResource(res, 2131231044));
        assertNotNull(BitmapFactory.decodeResource(res, 2131231045));
    }
}
