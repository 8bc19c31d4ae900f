// Stand-in for SimpleCropView's load callback (only what the app calls).
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback extends Callback {
    void onSuccess();
}
