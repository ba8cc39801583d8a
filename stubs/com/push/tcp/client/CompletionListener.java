/*
 * Stand-in for the push client library com.push.tcp.client (not served by any registry): the
 * result of one connect/subscribe/unsubscribe/disconnect request.
 */
package com.push.tcp.client;

public interface CompletionListener {
    void onSuccess(String requestId);

    void onFailure(Throwable cause, String requestId);
}
