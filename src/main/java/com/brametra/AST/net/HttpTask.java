/*
 * Holds one request's settings and a TaskResult, and reports the outcome to a TaskListener on the
 * given handler's thread. start posts successRunnable. fail stores the exception and posts
 * errorRunnable. Each runnable passes this task and its result to the listener and does nothing
 * when the listener is null.
 */
package com.brametra.AST.net;

import android.os.Handler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class HttpTask {

    public String url;

    public String tag;

    public ArrayList<NameValuePair> postParams = null;

    public String postBody = null;

    public Handler handler;

    public TaskListener listener;

    public String method;

    public TaskResult result = new TaskResult();
    
    public String contentType;

    public ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
    
    public HttpTask(String url, String tag, Handler callbackHandler, TaskListener listener, String method, String paramBody, String expectedContentType, int timeoutSec, ArrayList<NameValuePair> postParameters) {
        this.url = url;
        this.tag = tag;
        this.handler = callbackHandler;
        this.listener = listener;
        this.method = method;       
        this.contentType = expectedContentType;        
        this.postParams = postParameters;

    }


    public void start() {        
            // Posts straight to the handler, so onSuccess gets result as it stands when the
            // runnable runs.
            handler.post(successRunnable);
    }

    /**
     * The error is stored before posting, so onError can read it from result.error.
     */
    public void fail(Exception ex) {
        result.error = ex;
        handler.post(errorRunnable);
    }

    public Runnable successRunnable = new Runnable() {
        public void run() {
            if(listener!=null){
                listener.onSuccess(HttpTask.this, result);
            }
        }
    };

    public Runnable errorRunnable = new Runnable() {
        public void run() {
            if(listener!=null){
                listener.onError(HttpTask.this, result);
            }
        }
    };

}
