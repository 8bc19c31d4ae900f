// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.reliant.customer.transport;

import com.icatchtek.reliant.customer.exception.IchTransportException;

/** The link the sessions talk over. */
public interface ICatchITransport {
    void prepareTransport() throws IchTransportException;

    void destroyTransport() throws IchTransportException;
}
