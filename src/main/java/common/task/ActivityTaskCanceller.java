package common.task;

/**
 * Stops a template download that a screen started. The id is the one the downloader returned
 * when the download started (MediaUtils hands it to the screen in handler message 49).
 */
public class ActivityTaskCanceller {

    public static void cancel(int taskId) {
        com.downloader.PRDownloader.cancel(taskId);
    }
}
