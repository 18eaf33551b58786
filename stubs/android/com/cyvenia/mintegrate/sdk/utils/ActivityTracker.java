// Stand-in for a type the vendored payment SDK (com.cyvenia.mintegrate) names but does not ship; only the members its files use.
package com.cyvenia.mintegrate.sdk.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The activities that have a card job running, in the order they registered. */
public class ActivityTracker {
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void register(Activity activity) {
        if (activity != null) activities.add(activity);
    }

    public static synchronized void unregister(Activity activity) {
        activities.remove(activity);
    }
}
