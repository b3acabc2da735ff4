/*
 * Background service that turns each start intent into one HTTP form post through HttpHelper. Type
 * 1 posts the registration id to gcm.asp. Any other type posts the device id, session key,
 * operator code and device model to certify.asp. Replies go to a SendCallback bound to this
 * service, tagged "sendGCMid" or "sendGCMkey" so the callback can tell the two requests apart. The
 * handler is created with the service, so replies are delivered on the main thread's looper.
 */
package com.brametra.AST;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.speedtest.SpeedTester;
import com.brametra.AST.net.HttpHelper;
import com.brametra.AST.net.TaskListener;

public class GCMSend extends Service {
	SharedPreferences prefs;

	HttpHelper httpPoster = new HttpHelper();
	/**
	 * Made during field setup on the main thread, so HttpHelper can post results back to that
	 * thread.
	 */
	Handler handler = new Handler();  
	TaskListener responseCallback = new SendCallback(GCMSend.this);
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
			// A restart after the process was killed brings no intent and nothing to send.
			if (intent == null) {
				stopSelf(startId);
				return START_NOT_STICKY;
			}
			// type 1 sends the registration id, any other type sends the session key
			int type = 0;
			// A missing "type" extra keeps the default 0 and falls into the session-key branch.
			// For example, an intent that carries only "resId" is posted to certify.asp.
			type = intent.getIntExtra("type", type);

			if (type == 1)
			{

				
				String resId = intent.getStringExtra("resId");
				
				
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		        nameValuePairs.add(new BasicNameValuePair("deviceid", resId));
				
				httpPoster.post("https://www.app-server.example/mobiletest/gcm.asp", handler, responseCallback, "sendGCMid", "UTF-8", nameValuePairs);
			}
			else
			{
				String resId = intent.getStringExtra("resId");
				String sKey = intent.getStringExtra("sKey");
				
				if (SpeedTester.operatorCode == null)
				{
					// An unset telecom id is posted as an empty string, and that value stays in
					// SpeedTester.operatorCode afterwards.
					SpeedTester.operatorCode = "";
				}
				
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
		        nameValuePairs.add(new BasicNameValuePair("deviceid", resId));
		        nameValuePairs.add(new BasicNameValuePair("sesskey", sKey));
		        nameValuePairs.add(new BasicNameValuePair("telecom_id", SpeedTester.operatorCode));
		        // Build.MODEL is the device's model string, as reported by the platform.
		        nameValuePairs.add(new BasicNameValuePair("model", Build.MODEL));
				
				httpPoster.post("https://www.app-server.example/mobiletest/certify.asp", handler, responseCallback, "sendGCMkey", "UTF-8", nameValuePairs);
				
			}
    	return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

}
