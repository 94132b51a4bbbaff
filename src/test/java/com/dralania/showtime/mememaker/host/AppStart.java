/*
 * Walks the app from its splash screen through up to four screens, printing each screen's class
 * name, its texts and the path of its saved screenshot. Where a screen has the guide's create
 * button, the walk taps it before moving on. The walk relies on the replacement server that
 * ServerTest starts for the class.
 */
package com.dralania.showtime.mememaker.host;

import android.app.Activity;
import android.view.View;

import com.dralania.showtime.mememaker.R;
import com.dralania.showtime.mememaker.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README: "Start"): MyApplication, then SplashActivity, then the screens the app
 * opens, each printed with its texts and saved as target/screens/N-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ServerTest {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The walk stops after the fourth screen, or earlier as soon as follow gives null instead
        // of a next screen.
        for (int n = 1; screen != null && n <= 4; n++) {
            AppHost.run(3000);
            String name = screen.getClass().getSimpleName();
            System.out.println(n + ". " + name + ": " + AppHost.texts(screen));
            System.out.println("   screenshot: " + AppHost.screenshot(screen, n + "-" + name));
            View createNow = screen.findViewById(R.id.guide_create);
            if (createNow != null) {
                System.out.println("   tapping \"Create now\"");
                AppHost.tap(createNow);
            }
            screen = AppHost.follow(screen, 15000);
        }
    }
}
