package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK, whose service can't be reached here: only the calls that
 * the app makes. It sends nothing anywhere; with logging enabled it writes each call to the log.
 */
public final class FlurryAgent {

    private static boolean logEnabled;

    private FlurryAgent() {
    }

    private static void log(String message) {
        if (logEnabled) Log.i("FlurryAgent", message);
    }

    public static void onStartSession(Context context) {
        log("session started: " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        log("session ended: " + context.getClass().getSimpleName());
    }

    public static void onPageView() {
        log("page view");
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        log("event " + eventId + " " + parameters);
    }

    public static class Builder {
        private boolean withLog;

        public Builder withLogEnabled(boolean enabled) {
            this.withLog = enabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            logEnabled = withLog;
            log("configured with key " + apiKey);
        }
    }
}
