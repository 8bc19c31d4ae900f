/*
 * Callbacks that report how an asynchronous data operation ended: a return code, or a cancel.
 */
package com.talrenor.medialibrary;

public interface OnDataOperationListener {
    public void onOperationState(int iRetCode);
    public void onOperationCanceled();
}
