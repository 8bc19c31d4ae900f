// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.reliant.customer.exception;

/** The link to the camera failed during a request. */
public class IchSocketException extends Exception {
    public IchSocketException(String message) {
        super(message);
    }
}
