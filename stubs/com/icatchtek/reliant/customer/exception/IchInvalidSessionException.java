// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.reliant.customer.exception;

/** The session was never prepared, was destroyed, or lost its link to the camera. */
public class IchInvalidSessionException extends Exception {
    public IchInvalidSessionException(String message) {
        super(message);
    }
}
