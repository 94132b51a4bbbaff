/*
 * Answers getRunningTasks from the activities the test lifecycle monitor sees as resumed, after
 * dropping those that are finishing. They come back as a single task whose base is the first of
 * them and whose top is the last. With none left, it falls back to Robolectric's own answer.
 */
package com.dralania.showtime.mememaker.host;

import android.app.Activity;
import android.app.ActivityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/** The running task as a phone reports it: the app's task with its newest resumed activity on top. */
@Implements(ActivityManager.class)
public class PhoneActivityManager extends ShadowActivityManager {

    @Implementation
    @Override
    protected List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        // The list is copied into an ArrayList so that removeIf and the indexed reads below work
        // on it.
        List<Activity> resumed = new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED));
        resumed.removeIf(Activity::isFinishing);
        if (resumed.isEmpty()) {
            return super.getRunningTasks(maxNum);
        }
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = resumed.get(resumed.size() - 1).getComponentName();
        task.baseActivity = resumed.get(0).getComponentName();
        // One task is returned whatever maxNum is.
        return Collections.singletonList(task);
    }
}
