/*
 * Checked exception that carries only a message.
 */
package com.cyvalio.swiftlet.queue;

public class UnknownQueueException extends Exception {

    /**
     * Package-private, so only this package can create it.
     */
    UnknownQueueException(String message) {
        super(message);
    }
}
