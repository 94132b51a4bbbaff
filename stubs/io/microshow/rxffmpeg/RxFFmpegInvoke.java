// Replacement for RxFFmpeg's RxFFmpegInvoke (io.microshow.rxffmpeg, a native ffmpeg, not served):
// runs the machine's ffmpeg (found on PATH, e.g. Debian's /usr/bin/ffmpeg) on the same command
// lines, one job at a time, with progress read from its output.
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RxFFmpegInvoke {
    private static final String TAG = "RxFFmpegInvoke";
    private static final Pattern TIME = Pattern.compile("(?:Duration: |time=)(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    /** Callbacks of a synchronous runCommand, on the calling thread. */
    public interface IFFmpegListener {
        void onFinish();

        void onProgress(int progress, long progressTime);

        void onCancel();

        void onError(String message);
    }

    /** A command that runs once subscribed to; the callbacks come on the main thread. */
    public final class Job {
        private final String[] command;

        private Job(String[] command) {
            this.command = command;
        }

        public void subscribe(final RxFFmpegSubscriber subscriber) {
            executor.execute(() -> {
                if (subscriber.isDisposed()) {
                    return;
                }
                execute(command, new IFFmpegListener() {
                    @Override
                    public void onFinish() {
                        post(subscriber, subscriber::onFinish);
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        post(subscriber, () -> subscriber.onProgress(progress, progressTime));
                    }

                    @Override
                    public void onCancel() {
                        post(subscriber, subscriber::onCancel);
                    }

                    @Override
                    public void onError(String message) {
                        post(subscriber, () -> subscriber.onError(message));
                    }
                });
            });
        }
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ffmpeg");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private volatile Process process;
    private volatile boolean exited;
    private boolean debug;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * This returns a Job whose only operation is subscribe, where the library returns an RxJava
     * Flowable, so Flowable operators such as observeOn or subscribeOn are not available on this
     * result.
     */
    public Job runCommandRxJava(String[] command) {
        return new Job(command);
    }

    /** Runs the command on this thread after any job in progress; returns ffmpeg's exit code. */
    public int runCommand(String[] command, IFFmpegListener listener) {
        return execute(command, listener);
    }

    /** Ends the job in progress; its subscriber gets onCancel. */
    public void exit() {
        Process running = process;
        if (running != null) {
            exited = true;
            running.destroy();
        }
    }

    private void post(RxFFmpegSubscriber subscriber, Runnable callback) {
        mainHandler.post(() -> {
            if (!subscriber.isDisposed()) {
                callback.run();
            }
        });
    }

    private int execute(String[] command, IFFmpegListener listener) {
        synchronized (lock) {
            List<String> argv = new ArrayList<>(Arrays.asList(command));
            // ffmpeg must never wait for keyboard input (e.g. "Overwrite? [y/N]").
            argv.add(1, "-nostdin");
            double total = outputSeconds(command);
            ArrayDeque<String> tail = new ArrayDeque<>();
            int code;
            try {
                exited = false;
                // Without an ffmpeg on PATH, start() throws IOException, and the job ends with
                // code -1 and onError carrying the exception's message. The library instead runs
                // the ffmpeg it bundles.
                process = new ProcessBuilder(argv).redirectErrorStream(true).start();
                process.getOutputStream().close();
                InputStream out = process.getInputStream();
                StringBuilder line = new StringBuilder();
                int c;
                while ((c = out.read()) != -1) {
                    if (c != '\r' && c != '\n') {
                        line.append((char) c);
                        continue;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    String text = line.toString();
                    line.setLength(0);
                    if (debug) {
                        Log.d(TAG, text);
                    }
                    tail.addLast(text);
                    if (tail.size() > 5) {
                        tail.removeFirst();
                    }
                    Matcher m = TIME.matcher(text);
                    if (m.find()) {
                        double seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
                        if (text.contains("Duration: ")) {
                            total = total > 0 ? total : seconds;
                        } else if (listener != null) {
                            int percent = total > 0 ? (int) Math.min(100, seconds * 100 / total) : 0;
                            listener.onProgress(percent, (long) (seconds * 1000000));
                        }
                    }
                }
                code = process.waitFor();
            } catch (IOException e) {
                code = -1;
                tail.addLast(String.valueOf(e.getMessage()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                process.destroy();
                code = -1;
                exited = true;
            } finally {
                process = null;
            }
            if (listener != null) {
                if (exited) {
                    listener.onCancel();
                } else if (code == 0) {
                    listener.onFinish();
                } else {
                    listener.onError(String.join("\n", tail));
                }
            }
            return code;
        }
    }

    /** The output length a "-t" option asks for, in seconds; 0 when there is none. */
    private static double outputSeconds(String[] command) {
        for (int i = 0; i + 1 < command.length; i++) {
            if (command[i].equals("-t")) {
                try {
                    return Double.parseDouble(command[i + 1]);
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }
}
