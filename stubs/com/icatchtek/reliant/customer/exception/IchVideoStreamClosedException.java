// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.reliant.customer.exception;

/** The stream's session is gone, so no more frames will come. */
public class IchVideoStreamClosedException extends Exception {
    public IchVideoStreamClosedException(String message) {
        super(message);
    }
}
