/*
 * Callbacks for a chosen share type, given as a number, or for an interrupted share.
 */
package com.talrenor.share;

public interface OnShareActionListener {
    void onShareAction(int type);
    void onShareInterrupt();
}
