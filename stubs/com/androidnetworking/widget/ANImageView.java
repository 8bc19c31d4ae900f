// Stand-in for the Fast Android Networking library's ANImageView (only what the app calls).
package com.androidnetworking.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A plain ImageView; the app only finds it in a layout and sets images on it directly.
 */
public class ANImageView extends ImageView {
    public ANImageView(Context context) {
        super(context);
    }

    public ANImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
