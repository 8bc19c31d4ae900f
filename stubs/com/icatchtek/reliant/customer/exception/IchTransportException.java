// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.reliant.customer.exception;

/** The transport could not be prepared or torn down. */
public class IchTransportException extends Exception {
    public IchTransportException(String message) {
        super(message);
    }
}
