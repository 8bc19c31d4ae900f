// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.control.customer.exception;

/** The camera's current mode or activity does not allow the request. */
public class IchCameraModeException extends Exception {
    public IchCameraModeException(String message) {
        super(message);
    }
}
