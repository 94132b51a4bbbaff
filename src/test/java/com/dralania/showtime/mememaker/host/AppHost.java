package com.dralania.showtime.mememaker.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import com.dralania.showtime.mememaker.base.MyApplication;
import com.dralania.showtime.mememaker.utils.ApiClient;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import org.robolectric.Robolectric;
import server.ReplacementServer;

/**
 * The host's part of the app's start under Robolectric: the replacement server on this machine,
 * the main looper run as the device would run it, and the activities the app starts followed.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Starts the replacement server on a free port and points the app's hosts at it. */
    public static ReplacementServer startServer() throws Exception {
        ReplacementServer server = ReplacementServer.start(0);
        AppConfig.useServer(server.url());
        GraphRouting.install(server.url());
        return server;
    }

    /** The same for a test on a plain Application: the app's context and its API client first. */
    public static ReplacementServer startServer(Application app) throws Exception {
        MyApplication.applicationContext = app;
        new ApiClient(app);
        return startServer();
    }

    /** Runs the main looper (its clock too) until the activity starts another one, and starts that. */
    public static Activity follow(Activity from, long timeoutMs) throws InterruptedException {
        Intent next = null;
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (next == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(from).getNextStartedActivity();
        }
        if (next == null) {
            return null;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Runs the main looper for the given real time, letting network replies arrive. */
    public static void run(long ms) throws InterruptedException {
        long deadline = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs one of the app's server calls and waits for its answer ("error ..." or "code ..." when it fails). */
    public static String call(java.util.function.Consumer<ApiClient.ResultCallback> request) throws Exception {
        String[] answer = new String[1];
        request.accept(new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                answer[0] = response;
            }

            @Override
            public void onError(Exception e) {
                answer[0] = "error " + e;
            }

            @Override
            public void onSpecialCode(String code) {
                answer[0] = "code " + code;
            }
        });
        for (long end = System.currentTimeMillis() + 10000; answer[0] == null && System.currentTimeMillis() < end; ) {
            run(50);
        }
        return answer[0];
    }

    /**
     * What Facebook's login screen (started as the intent) hands back on a phone: an access token of
     * the user, who is then known to the replacement server's Graph stand-in by that token.
     */
    public static Intent facebookLoginResult(Intent started, ReplacementServer server, String userId, String name) {
        String token = "fb-token-" + userId + "-" + System.nanoTime();
        server.graphUsers.put(token, new String[] {userId, name});
        LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), userId, request.getPermissions(),
                null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.Companion.createTokenResult(request, accessToken));
    }

    /** A finger's tap on the view: down, then up. */
    public static void tap(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The texts of the visible text views on the activity's screen, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the visible text views within the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
