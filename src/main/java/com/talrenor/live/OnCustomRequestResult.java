/*
 * Result of a Facebook stream request: onCompleted gets the publish stream URL, and onError gets a
 * message.
 */
package com.talrenor.live;

public interface OnCustomRequestResult {
    void onCompleted(String strStreamUrl);
    void onError(String strError);
}
