package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread (now or after a delay) or on a background pool. The callers use
 * several names for each of the three forms; they all land here.
 */
public class ThreadUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    private ThreadUtils() {
    }

    /** Called once by the application; the main-thread handler needs no context. */
    public static void init(Context context) {
    }

    // ---- main thread: runs at once when already on it, else posts ----

    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public static void runOnUi(Runnable task) {
        runOnUiThread(task);
    }

    public static void runOnMain(Runnable task) {
        runOnUiThread(task);
    }

    public static void runOnMainThread(Runnable task) {
        runOnUiThread(task);
    }

    /** Always queues the task behind the main thread's current work. */
    public static void post(Runnable task) {
        mainHandler.post(task);
    }

    // ---- main thread, delayed ----

    public static void postDelayed(Runnable task, long delayMs) {
        mainHandler.postDelayed(task, delayMs);
    }

    public static void runDelayed(Runnable task, long delayMs) {
        postDelayed(task, delayMs);
    }

    public static void runOnMainDelayed(Runnable task, long delayMs) {
        postDelayed(task, delayMs);
    }

    public static void runOnUiDelayed(Runnable task, long delayMs) {
        postDelayed(task, delayMs);
    }

    public static void runOnUiThreadDelayed(Runnable task, long delayMs) {
        postDelayed(task, delayMs);
    }

    public static void runOnMainThreadDelayed(Runnable task, long delayMs) {
        postDelayed(task, delayMs);
    }

    // ---- background ----

    public static void runInBackground(Runnable task) {
        pool.execute(task);
    }

    public static void runOnBackground(Runnable task) {
        pool.execute(task);
    }

    public static void runOnThread(Runnable task) {
        pool.execute(task);
    }

    public static void runTask(Runnable task) {
        pool.execute(task);
    }

    public static void runOnWorker(Runnable task) {
        pool.execute(task);
    }

    public static void execute(Runnable task) {
        pool.execute(task);
    }

    /** Background, after a delay counted on the main thread's clock. */
    public static void executeDelayed(Runnable task, long delayMs) {
        mainHandler.postDelayed(() -> pool.execute(task), delayMs);
    }
}
