/*
 * Each draw clips the canvas to a circle centred in the padded content area, lets ImageView draw
 * the image inside that clip, restores the canvas, and then strokes the ring on top. The ring
 * width is fixed at 2 dp, turned into pixels in init, which every constructor calls.
 */
package com.talrenor.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose content is clipped to the largest circle that fits, with an optional ring
 * around it in the border colour (0, i.e. transparent, draws no ring).
 */
public class CircleImageView extends ImageView {
    private static final float BORDER_WIDTH_DP = 2f;

    private final Path mClipPath = new Path();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBorderColor = Color.TRANSPARENT;
    private float mBorderWidth;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // At density 3 this gives a 6 px stroke.
        mBorderWidth = BORDER_WIDTH_DP * getResources().getDisplayMetrics().density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setColor(mBorderColor);
    }

    public void setBorderColor(int color) {
        // The same colour returns early, so no redraw is queued.
        if (color == mBorderColor) {
            return;
        }
        mBorderColor = color;
        mBorderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // For example, 100x60 px of content gives radius 30.
        float radius = Math.min(width, height) / 2f;

        mClipPath.reset();
        mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // Saving first lets restoreToCount drop the clip once the image is drawn.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);

        // Any colour with zero alpha, not only Color.TRANSPARENT, skips the ring.
        if (Color.alpha(mBorderColor) != 0) {
            // The stroke is centred on the path, so insetting by half its width puts the ring's
            // outer edge on the clip circle: radius 30 and width 6 draw at 27, covering 24 to 30.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
