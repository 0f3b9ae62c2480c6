/*
 * Keeps one process-wide list of activities in the order they were added. BaseActivity adds itself
 * in onCreate and removes itself in onDestroy.
 */
package com.melmemex.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open BaseActivity instances, oldest first.
 */
public class ActivityStackManager {
    private static final ActivityStackManager INSTANCE = new ActivityStackManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every tracked activity.
     */
    public void clear() {
        // Iterates over a copy, so that removeActivity calls made while finishing cannot disturb
        // the loop; the list is emptied afterwards either way.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) activity.finish();
        }
        activities.clear();
    }
}
