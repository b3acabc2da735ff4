/*
 * Outcome of an HttpTask: response body, status code and any error.
 */
package com.brametra.AST.net;

public class TaskResult {
    public String body;
    public int statusCode;
    public Exception error;
}
