/*
 * Callbacks that HttpTask runs on its handler on success or failure.
 */
package com.brametra.AST.net;

public interface TaskListener {
    public void onError(HttpTask task, TaskResult result);

    public void onSuccess(HttpTask task, TaskResult result);
}
