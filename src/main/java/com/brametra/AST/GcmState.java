/*
 * Process-wide static switches plus a fallback that only logs, used to decide whether a push
 * registration result is passed on.
 */
package com.brametra.AST;

import android.util.Log;

/**
 * Switches read by GCMIntentService before it hands a registration id or session key to GCMSend.
 */
public class GcmState {
	/** Once set, registrations and messages are logged but nothing else happens. */
	public static boolean stopped = false;
	/** When cleared, handleGcmNotSent is called instead of starting GCMSend. */
	public static boolean sendEnabled = true;

	/**
	 * Writes one info line to the log; nothing is queued, retried or stored for later.
	 */
	public static void handleGcmNotSent() {
		Log.i("GCMIntentService", "Sending is disabled; nothing was sent to the server");
	}
}
