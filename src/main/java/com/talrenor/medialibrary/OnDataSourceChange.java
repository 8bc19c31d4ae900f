/*
 * Callbacks a media data source uses to ask whether it may apply a change, report new data and
 * report a failed load.
 */
package com.talrenor.medialibrary;

public interface OnDataSourceChange {
    public boolean isAllowedChange();
    public void notifyDataChanged();
    public void loadDataFailed(int iErrorCode);
}
