/*
 * Receives Google Cloud Messaging callbacks and, unless GcmState.stopped is set, passes work to
 * the GCMSend service. A registration id is stored in SpeedTester.deviceId and sent as type 1. A
 * message's "skey" extra is sent as type 2 with that stored id, so it depends on an earlier
 * registration in the same process. When GcmState.sendEnabled is false, GcmState.handleGcmNotSent
 * runs instead. Unregister, error and deleted-message callbacks only log.
 */
package com.brametra.AST;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import app.speedtest.SpeedTester;

public class GCMIntentService extends GCMBaseIntentService {
  public static String regKeyC = null;
  public static String regKeyD = null;
  public static String regKeyE = null;
  public static String regKeyF = null;
  public static String regKeyG = null;
  public static String regKeyH = null;
  public static String regKeyI = null;
  public static String regKeyJ = null;

  /**
   * Last session key taken from a message's "skey" extra; it is overwritten on every message, even
   * when sending is stopped.
   */
  public static String sessionKey = null;

  public static String regIdB = null;
  boolean registeredFlag = false;

  int retryDelayMs = 2000;
  public static String deletedMessagesKeyA = null;


  public GCMIntentService () {
     // The base class is given the sender id that registration is made for.
     super("YOUR_GCM_SENDER_ID");
  }
  
  /**
   * Saves the registration id, then starts GCMSend with type 1 if sending is enabled. Nothing
   * happens once GcmState.stopped is set.
   */
  @Override
  protected final void onRegistered(Context ctx, String regId) {
    Log.i("GCMIntentService", "Device registered: regId = " + regId);

    if (!GcmState.stopped)
    {
    	// Stored before the sendEnabled check, so later messages can still send this id after
    	// sending is turned back on.
    	SpeedTester.deviceId = regId;
    	if (GcmState.sendEnabled)
    	{
    		startService(new Intent(ctx, GCMSend.class).putExtra("resId", regId).putExtra("type", 1));
    	}
    	else
    	{
        	GcmState.handleGcmNotSent();
    	}
    }
  }
  
  @Override 
  protected final void onUnregistered(Context context, String regId) {
      Log.i("GCMIntentService", "Device unregistered");
    // Reads the "onServer" flag from the GCM library's shared preferences, with false when the key
    // is missing.
    Log.v("GCMRegistrar", "Is registered on server: "
        + context.getSharedPreferences("com.google.android.gcm", 0).getBoolean("onServer", false));
  }

  @Override
  protected final void onMessage(Context context, Intent intent) {
      Log.i("GCMIntentService", "Received message"+intent.toString());
  
      sessionKey = intent.getStringExtra("skey");
      
      if (!GcmState.stopped)
      {
		    if (GcmState.sendEnabled)
		    {		    	
		    	// The device id comes from SpeedTester.deviceId, which stays null unless
		    	// onRegistered ran first in this process.
		    	startService(new Intent(context, GCMSend.class).putExtra("resId", SpeedTester.deviceId).putExtra("sKey", sessionKey).putExtra("type", 2));
		    }
		    else
		    {
		    	GcmState.handleGcmNotSent();
		    }
      }
  }
 
  @Override
  public final void onError(Context context, String errorId) {
      Log.i("GCMIntentService", "Received error: " + errorId);
  }
 
  @Override
  protected final boolean onRecoverableError(Context context, String errorId) {
	  Log.i("GCMIntentService", "Received recoverable error: " + errorId);  
	  // The base class result decides whether registration is retried.
	  return super.onRecoverableError(context, errorId);
  }
 
  @Override
  protected final void onDeletedMessages(Context context, int total) {  
	  Log.i("GCMIntentService", "Received deleted messages notification");
  }
}
