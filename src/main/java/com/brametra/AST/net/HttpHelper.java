/*
 * Fire-and-forget form POST helper. post wraps the request in an HttpTask and starts a new thread
 * running RequestRunnable. That thread encodes the body, sends it, records the status code and
 * body on the task, and then calls task.start for success or task.fail for any I/O error.
 */
package com.brametra.AST.net;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Runs an HttpTask on a background thread; its listener hears the outcome on the task's handler.
 */
public class HttpHelper {

    /**
     * Sends params as an application/x-www-form-urlencoded body in the given charset. A reply
     * with status 400 or above, or any I/O failure, goes to onError; otherwise onSuccess gets the
     * status code and the body decoded in the same charset.
     */
    public void post(String url, Handler handler, TaskListener listener, String tag, String charset, List<NameValuePair> params) {
        // The parameters are copied into a new list, so later changes by the caller do not affect
        // the request on the other thread.
        HttpTask task = new HttpTask(url, tag, handler, listener, "POST", null, null, 0, new ArrayList<NameValuePair>(params));
        // Each post gets its own new thread; there is no pool and no way to cancel.
        new Thread(new RequestRunnable(task, charset)).start();
    }

    static class RequestRunnable extends IdleRunnable {
        final HttpTask task;
        final String charset;

        RequestRunnable(HttpTask task, String charset) {
            this.task = task;
            this.charset = charset;
        }

        public void run() {
            HttpURLConnection conn = null;
            try {
                // The body is encoded before any connection is made, so an unsupported charset (an
                // UnsupportedEncodingException, which is an IOException) fails before any traffic.
                byte[] body = URLEncodedUtils.format(task.postParams, charset).getBytes(charset);
                conn = (HttpURLConnection) new URL(task.url).openConnection();
                conn.setRequestMethod(task.method);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();

                // The status code is stored before it is checked, so the failure path also sees
                // it.
                task.result.statusCode = conn.getResponseCode();
                // A 404, for example, becomes IOException "HTTP 404" and goes to task.fail; any
                // code below 400, 3xx included, is read as a success.
                if (task.result.statusCode >= 400) {
                    throw new IOException("HTTP " + task.result.statusCode);
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                task.result.body = bytes.toString(charset);
                // task.start runs only once statusCode and body are both filled, so whatever it
                // delivers sees the whole result.
                task.start();
            } catch (IOException e) {
                task.fail(e);
            } finally {
                // Disconnects on every path, including after a failure.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
