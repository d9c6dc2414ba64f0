package com.elrotix.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Entry point of the SDK's event recording.
 */
public class ElroTixMain {
    private static final String EVENTS_FILE = "elrotix_events";

    /**
     * Counts one more occurrence of an event. Each event is kept in the SharedPreferences file
     * "elrotix_events" as an int under the key category + "/" + action.
     *
     * @param context  - any context of the app
     * @param category - the event's category, such as a screen's tag
     * @param action   - what happened
     */
    public static synchronized void recordEvent(Context context, String category, String action) {
        SharedPreferences events = context.getSharedPreferences(EVENTS_FILE, Context.MODE_PRIVATE);
        String key = category + "/" + action;
        events.edit().putInt(key, events.getInt(key, 0) + 1).apply();
    }
}
