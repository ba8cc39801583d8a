/*
 * Stand-in for the push client library com.push.tcp.client (not served by any registry): pushed
 * messages and the loss of the connection.
 */
package com.push.tcp.client;

public interface ConnectionListener {
    void messageArrived(String topic, byte[] payload);

    void connectionLost(Throwable cause, String requestId);
}
