// Stand-in for the old GCM client library's com.google.android.gcm.GCMBaseIntentService, because
// that library is not served by any repository. onHandleIntent hands the GCM broadcasts on to the
// callbacks; registration retries and wake locks are not rebuilt.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    /**
     * The sender IDs are dropped in this stub, unlike the GCM library, which keeps them so it can
     * register again.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    /** Returns whether to retry; nothing retries here, so the answer is not used. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    protected void onDeletedMessages(Context context, int total) {
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        if (intent == null)
            return;
        Context context = getApplicationContext();
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");
            if (registrationId != null)
                onRegistered(context, registrationId);
            else if (unregistered != null)
                onUnregistered(context, unregistered);
            else if ("SERVICE_NOT_AVAILABLE".equals(error))
                onRecoverableError(context, error);
            else if (error != null)
                onError(context, error);
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                // With total_deleted missing, this stub calls onDeletedMessages with 0, and with a
                // non-number it throws. The GCM library skips the call in both cases.
                onDeletedMessages(context, total != null ? Integer.parseInt(total) : 0);
            } else {
                onMessage(context, intent);
            }
        }
    }
}
