// Stand-in for the NewbieGuide library's highlight drawing listener (only what the app calls).
package com.app.hubert.guide.listener;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Called while the guide overlay draws, once per highlight, with the highlighted view's bounds in
 * the overlay's coordinates.
 */
public interface OnHighlightDrewListener {
    void onHighlightDrew(Canvas canvas, RectF rectF);
}
