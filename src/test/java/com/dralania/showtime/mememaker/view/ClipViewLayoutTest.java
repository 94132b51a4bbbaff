package com.dralania.showtime.mememaker.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The avatar cropper of SetPhotoActivity: the photo first just covers the round window, a drag
 * moves it under the window but never uncovers the window, and clip() returns what the window
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipViewLayoutTest {

    private ClipViewLayout layout;
    private int window;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new ClipViewLayout(activity, null);
        activity.setContentView(layout);
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 600);
        // A 200 x 100 photo, red on the left half and blue on the right.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                photo.setPixel(x, y, x < 100 ? Color.RED : Color.BLUE);
            }
        }
        layout.setImageBitmap(photo);
        // The window is the width less 30 dp on each side.
        window = 400 - 2 * Math.round(30 * activity.getResources().getDisplayMetrics().density);
    }

    private void drag(float dx) {
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200 + dx, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200 + dx, 300, 0));
    }

    @Test
    public void clipReturnsTheWindowAsTheUserPlacedThePhoto() {
        Bitmap clip = layout.clip();
        assertEquals(window, clip.getWidth());
        assertEquals(window, clip.getHeight());
        int mid = window / 2;
        // Centred: the colours meet in the middle of the window.
        assertEquals(Color.RED, clip.getPixel(mid - 5, mid));
        assertEquals(Color.BLUE, clip.getPixel(mid + 5, mid));

        // Dragged far to the right, the photo stops with its left edge at the window's.
        drag(1000);
        clip = layout.clip();
        assertEquals(Color.RED, clip.getPixel(0, mid));
        assertEquals(Color.RED, clip.getPixel(window - 1, mid));
        assertEquals(Color.RED, clip.getPixel(mid, 0));
    }
}
