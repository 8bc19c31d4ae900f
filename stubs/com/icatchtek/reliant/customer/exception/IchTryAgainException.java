// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.reliant.customer.exception;

/** No frame is ready yet (stream stopped, paused or at its end); the caller may ask again. */
public class IchTryAgainException extends Exception {
    public IchTryAgainException(String message) {
        super(message);
    }
}
