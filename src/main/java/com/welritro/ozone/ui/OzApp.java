/*
 * Hands out one Google Analytics tracker per TrackerName, created with the fixed property id on
 * first request and cached in mTrackers after that. getTracker is synchronized, so two threads
 * asking at the same time share one tracker.
 */
package com.welritro.ozone.ui;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class OzApp extends Application {
    private static final String PROPERTY_ID = "UA-OZONE-1";

    public enum TrackerName {
        APP_TRACKER
    }

    private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
        }
        return mTrackers.get(trackerId);
    }
}
