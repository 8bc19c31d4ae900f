// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.reliant.customer.exception;

/** An argument the camera cannot use (unknown file, unparsable size, buffer too small...). */
public class IchInvalidArgumentException extends Exception {
    public IchInvalidArgumentException(String message) {
        super(message);
    }
}
