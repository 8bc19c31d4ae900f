// Stand-in for the Fast Android Networking library's entry point (only what the app calls).
package com.androidnetworking;

import android.content.Context;

/**
 * Keeps the application context; the app only initialises the library.
 */
public class AndroidNetworking {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
