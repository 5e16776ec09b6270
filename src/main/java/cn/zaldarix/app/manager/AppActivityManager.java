/*
 * A process-wide list of live screens. BaseActivity adds each screen in onCreate and removes it in
 * onDestroy, and exitApp finishes every screen still listed.
 */
package cn.zaldarix.app.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens so that the app can close them all at once.
 */
public class AppActivityManager {

    private static final AppActivityManager INSTANCE = new AppActivityManager();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static AppActivityManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void exitApp() {
        // The loop walks a copy, so removeActivity calls made while screens finish cannot disturb
        // the iteration.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
