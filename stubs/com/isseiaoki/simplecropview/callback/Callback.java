// Stand-in for SimpleCropView's base callback (only what the app calls).
package com.isseiaoki.simplecropview.callback;

public interface Callback {
    void onError(Throwable e);
}
