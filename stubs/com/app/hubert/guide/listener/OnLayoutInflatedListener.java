// Stand-in for the NewbieGuide library's layout listener (only what the app calls).
package com.app.hubert.guide.listener;

import android.view.View;

import com.app.hubert.guide.core.Controller;

/**
 * Called once the page's layout has been inflated into the overlay.
 */
public interface OnLayoutInflatedListener {
    void onLayoutInflated(View view, Controller controller);
}
