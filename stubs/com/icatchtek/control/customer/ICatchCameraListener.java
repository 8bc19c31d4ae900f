// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.type.ICatchEvent;

/** Receives the camera events it was added for (ids in ICatchCamEventID), on the camera's thread. */
public interface ICatchCameraListener {
    void receive(ICatchEvent event);
}
