// Stand-in for the NewbieGuide library's highlight model (only what the app calls).
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

/**
 * A view to highlight, the hole's shape and its options.
 */
public class HighLight {
    public enum Shape {
        RECTANGLE, OVAL
    }

    public final View view;
    public final Shape shape;
    public final HighlightOptions options;

    public HighLight(View view, Shape shape, HighlightOptions options) {
        this.view = view;
        this.shape = shape;
        this.options = options;
    }

    /**
     * The view's bounds relative to the given overlay view, or null when the view is missing or not
     * laid out yet.
     */
    public RectF getRectF(View target) {
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        int[] viewLoc = new int[2];
        int[] targetLoc = new int[2];
        view.getLocationInWindow(viewLoc);
        target.getLocationInWindow(targetLoc);
        float left = viewLoc[0] - targetLoc[0];
        float top = viewLoc[1] - targetLoc[1];
        return new RectF(left, top, left + view.getWidth(), top + view.getHeight());
    }
}
