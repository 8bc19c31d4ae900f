package com.talrenor.util;

import android.graphics.Rect;

/**
 * compute the rects of display
 *
 */
public class ScaleTool {
    /**
     * return the rect of scale, centered inside the destination
     *
     * @param srcWidth
     * @param srcHeight
     * @param dstWidth
     * @param dstHeight
     *
     * @return the rect within the destination
     */
    public static Rect getScaledPosition(int srcWidth, int srcHeight,
                                         int dstWidth, int dstHeight) {
        Rect rect = new Rect();

        // Cross products compare aspect ratios without division; they must stay below
        // Integer.MAX_VALUE.
        int w1 = srcHeight * dstWidth;
        int w2 = dstHeight * srcWidth;

        // Source relatively wider: full width, bars top and bottom. E.g. 1920x1080 into 1000x1000
        // scales to height 562, giving top 219 and bottom 781.
        if (w1 < w2) {//wa/ha < wb/hb
            int top, bottom;
            // top, bottom
            top = (dstHeight - w1 / srcWidth) / 2;
            bottom = dstHeight - top;
            // left, right
            rect.left = 0;
            rect.top = top;
            rect.right = dstWidth;
            rect.bottom = bottom;
        } else if (w1 > w2) {//wa/ha > wb/hb
            int left, right;
            // left, right
            left = (dstWidth - w2 / srcHeight) / 2;
            right = dstWidth - left;
            // top, bottom
            rect.left = left;
            rect.top = 0;
            rect.right = right;
            rect.bottom = dstHeight;
        } else {
            rect.left = 0;
            rect.top = 0;
            rect.right = dstWidth;
            rect.bottom = dstHeight;
        }
        return rect;
    }

}
