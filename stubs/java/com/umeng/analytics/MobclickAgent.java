// Stand-in for the Umeng analytics SDK: events are logged and kept in memory instead of uploaded.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    private static final List<String> EVENTS = new ArrayList<>();

    public static void onEvent(Context context, String eventId) {
        record(eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record(eventId + "=" + map);
    }

    private static synchronized void record(String event) {
        Log.d("MobclickAgent", "onEvent " + event);
        EVENTS.add(event);
    }

    /** Events recorded so far, oldest first: "id", or "id={k=v}" when it had attributes. */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(EVENTS);
    }
}
