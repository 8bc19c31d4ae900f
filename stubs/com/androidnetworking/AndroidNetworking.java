// Stand-in for the Fast Android Networking library's entry point (only what the app calls).
package com.androidnetworking;

import android.content.Context;

/**
 * The app only initialises the library and sends no request through it, so there is nothing to keep.
 */
public class AndroidNetworking {
    public static void initialize(Context context) {
    }
}
