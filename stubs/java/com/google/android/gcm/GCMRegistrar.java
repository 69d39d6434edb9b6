package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for GCM's registrar, as GCM can't be reached here: it plays GCM's part by making a
 * registration id and handing it to the app's GCMIntentService.
 */
public final class GCMRegistrar {

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
                .setClassName(context, context.getPackageName() + ".GCMIntentService")
                .putExtra("registration_id", UUID.randomUUID().toString());
        context.startService(intent);
    }
}
