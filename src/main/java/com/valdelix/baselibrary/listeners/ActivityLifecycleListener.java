/*
 * Tracks an app's activities through the platform lifecycle callbacks: each created activity joins
 * a list until it is destroyed, and a started-minus-stopped count shows when none is visible. When
 * that count falls to zero, it posts EXIT_APP to the given handler after
 * ConfigureInfo.exitAppDelayed milliseconds. A later start removes the pending message.
 */
package com.valdelix.baselibrary.listeners;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.valdelix.baselibrary.model.ConfigureInfo;

import java.util.ArrayList;
import java.util.List;

public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    public static final int EXIT_APP = 1700001;

    private Handler handler;

    private int activityCount = 0;

    private List<Activity> activities;

    public ActivityLifecycleListener(Handler handler) {
        this.handler = handler;
        activities = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
        // Clearing the pending exit here means a return to the foreground within the delay cancels
        // it.
        if (handler != null) handler.removeMessages(EXIT_APP);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;
        if (activityCount == 0 && handler != null) {
            // With the default delay of 0, the message is queued as soon as the last activity
            // stops.
            handler.sendEmptyMessageDelayed(EXIT_APP, ConfigureInfo.exitAppDelayed);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Returns the list itself, so callers see later additions and removals.
     */
    public List<Activity> getActivities(){
        return activities;
    }

}
