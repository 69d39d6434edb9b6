package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's base service, as GCM can't be reached here: it hands the
 * push intents that it is started with to the app's callbacks.
 */
public abstract class GCMBaseIntentService extends IntentService {

    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        Context ctx = getApplicationContext();
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(ctx, intent);
        } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String error = intent.getStringExtra("error");
            if (intent.hasExtra("registration_id")) {
                onRegistered(ctx, intent.getStringExtra("registration_id"));
            } else if (intent.hasExtra("unregistered")) {
                onUnregistered(ctx, intent.getStringExtra("unregistered"));
            } else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                onRecoverableError(ctx, error);
            } else {
                onError(ctx, error);
            }
        }
    }

    protected abstract void onRegistered(Context ctx, String regId);

    protected abstract void onUnregistered(Context ctx, String regId);

    protected abstract void onMessage(Context ctx, Intent intent);

    protected abstract void onError(Context ctx, String errorId);

    protected boolean onRecoverableError(Context ctx, String errorId) {
        return true;
    }
}
