// Stand-in for the camera vendor's SDK: an in-process simulated camera; see README.
package com.icatchtek.pancam.customer;

import com.icatchtek.reliant.customer.type.ICatchEvent;

/** Receives the events it was added for (ids in ICatchPancamEventID), on the camera's thread. */
public interface ICatchIPancamListener {
    void receive(ICatchEvent event);
}
