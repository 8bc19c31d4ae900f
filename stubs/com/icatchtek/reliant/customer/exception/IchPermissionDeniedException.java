// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.reliant.customer.exception;

/** The session does not allow the requested client. */
public class IchPermissionDeniedException extends Exception {
    public IchPermissionDeniedException(String message) {
        super(message);
    }
}
