// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.control.customer.exception;

/** The camera does not have the property, or refuses the value. */
public class IchDevicePropException extends Exception {
    public IchDevicePropException(String message) {
        super(message);
    }
}
