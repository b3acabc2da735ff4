/*
 * TaskListener that GCMSend passes to HttpHelper.post. Success and failure both end in stopSelf,
 * so one post finishes the service's work whatever the outcome.
 */
package com.brametra.AST;

import android.util.Log;

import com.brametra.AST.net.HttpTask;
import com.brametra.AST.net.TaskListener;
import com.brametra.AST.net.TaskResult;

/**
 * Hears the outcome of a GCMSend post on the main thread, logs it and stops the service.
 */
class SendCallback implements TaskListener {
	final GCMSend service;

	SendCallback(GCMSend service) {
		this.service = service;
	}

	public void onSuccess(HttpTask task, TaskResult result) {
		Log.i("GCMSend", task.tag + " sent, status " + result.statusCode);
		service.stopSelf();
	}

	public void onError(HttpTask task, TaskResult result) {
		// Passing result.error as the throwable puts its stack trace in the log as well.
		Log.w("GCMSend", task.tag + " failed", result.error);
		service.stopSelf();
	}
}
