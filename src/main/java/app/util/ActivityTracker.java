/*
 * Keeps a stack of activities in the order they were resumed, using the application's lifecycle
 * callbacks. An activity is pushed on every resume and all its entries are removed when it is
 * destroyed, so the top is the most recently resumed activity still alive. The other callbacks
 * change nothing.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Collections;
import java.util.Objects;
import java.util.Stack;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Filled only while this object is registered as lifecycle callbacks; Stack extends Vector, so
     * single calls are synchronized.
     */
    public final Stack<Activity> activities = new Stack<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Objects.toString(activity);
        Objects.toString(savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Objects.toString(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Objects.toString(activity);
        // Pushed on each resume, not once per activity: A resumed, then B, then A again gives [A,
        // B, A], and peek() returns A.
        activities.push(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Objects.toString(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Objects.toString(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Objects.toString(activity);
        Objects.toString(outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Objects.toString(activity);
        // Stack.remove(Object) drops only the first match, so every push of the same activity
        // is removed at once here.
        activities.removeAll(Collections.singleton(activity));
    }
}
