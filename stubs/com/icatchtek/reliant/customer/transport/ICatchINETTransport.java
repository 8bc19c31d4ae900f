// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.reliant.customer.transport;

import com.icatchtek.reliant.customer.exception.IchTransportException;

/**
 * Network transport to the camera at an IP address. The simulated camera lives in this process,
 * so no connection is ever opened; the transport only tracks whether it is prepared.
 */
public class ICatchINETTransport implements ICatchITransport {
    private final String ip;
    private boolean prepared;

    public ICatchINETTransport(String ip) {
        this.ip = ip;
    }

    @Override
    public synchronized void prepareTransport() throws IchTransportException {
        if (ip == null || ip.isEmpty()) {
            throw new IchTransportException("no camera address");
        }
        prepared = true;
    }

    @Override
    public synchronized void destroyTransport() throws IchTransportException {
        if (!prepared) {
            throw new IchTransportException("transport to " + ip + " is not prepared");
        }
        prepared = false;
    }
}
