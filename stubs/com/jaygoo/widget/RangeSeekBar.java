// Stand-in for the RangeSeekBar library's two-thumb bar (only what the app calls).
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

/**
 * A horizontal bar with a left and a right thumb selecting [leftValue, rightValue] inside
 * [min, max], the two kept at least minInterval apart. A touch drags the nearer thumb; while it is
 * dragged its value is shown above it, formatted by the decimal format and then the string format.
 */
public class RangeSeekBar extends View {
    private final float density;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float min = 0;
    private float max = 100;
    private float minInterval = 0;
    private float leftValue = 0;
    private float rightValue = 100;
    private DecimalFormat decimalFormat;
    private String stringFormat = "%s";
    private OnRangeChangedListener listener;
    /** 0 while no thumb is dragged, 1 for the left one, 2 for the right one. */
    private int draggedThumb;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // The AttributeSet is passed only to View and the colors and sizes are fixed here, so this
        // stub ignores the bar's own XML attributes, unlike the RangeSeekBar library, which reads
        // its layout attributes for range, colors and thumb look.
        trackPaint.setColor(0xffd7d7d7);
        trackPaint.setStrokeWidth(2 * density);
        rangePaint.setColor(0xff2d9cdb);
        rangePaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(0xffffffff);
        indicatorPaint.setColor(0xcc000000);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Sets the bounds and the smallest allowed distance between the thumbs, and selects the whole
     * range. Throws IllegalArgumentException when max is not above min or the interval does not fit.
     */
    public void setRange(float min, float max, float minInterval) {
        if (max <= min) {
            throw new IllegalArgumentException("max must be greater than min: " + min + " >= " + max);
        }
        if (minInterval < 0 || minInterval > max - min) {
            throw new IllegalArgumentException("minInterval must be in [0, max - min]: " + minInterval);
        }
        this.min = min;
        this.max = max;
        this.minInterval = minInterval;
        setValue(min, max);
    }

    /**
     * Moves both thumbs. A pair closer than the minimum interval is widened on the right (or on the
     * left at the upper bound). Throws IllegalArgumentException for values outside [min, max].
     */
    public void setValue(float left, float right) {
        float l = Math.min(left, right);
        float r = Math.max(left, right);
        if (l < min || r > max) {
            throw new IllegalArgumentException("values [" + l + ", " + r + "] outside [" + min + ", " + max + "]");
        }
        if (r - l < minInterval) {
            r = l + minInterval;
            if (r > max) {
                r = max;
                l = max - minInterval;
            }
        }
        leftValue = l;
        rightValue = r;
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, false);
        }
    }

    public void setIndicatorTextDecimalFormat(String pattern) {
        decimalFormat = new DecimalFormat(pattern);
        invalidate();
    }

    public void setIndicatorTextStringFormat(String format) {
        stringFormat = format;
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    private float centerY() {
        return getHeight() - getPaddingBottom() - thumbRadius();
    }

    private float valueToX(float value) {
        return trackLeft() + (value - min) / (max - min) * (trackRight() - trackLeft());
    }

    private float xToValue(float x) {
        float width = trackRight() - trackLeft();
        float fraction = width <= 0 ? 0 : (x - trackLeft()) / width;
        return min + Math.max(0, Math.min(1, fraction)) * (max - min);
    }

    private String indicatorText(float value) {
        String number = decimalFormat != null ? decimalFormat.format(value) : String.valueOf(value);
        return String.format(stringFormat, number);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        int wanted = (int) Math.ceil(getPaddingTop() + textHeight + 8 * density + 2 * thumbRadius() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = centerY();
        float leftX = valueToX(leftValue);
        float rightX = valueToX(rightValue);
        canvas.drawLine(trackLeft(), y, trackRight(), y, trackPaint);
        canvas.drawLine(leftX, y, rightX, y, rangePaint);
        canvas.drawCircle(leftX, y, thumbRadius(), thumbPaint);
        canvas.drawCircle(rightX, y, thumbRadius(), thumbPaint);
        if (draggedThumb != 0) {
            float x = draggedThumb == 1 ? leftX : rightX;
            String text = indicatorText(draggedThumb == 1 ? leftValue : rightValue);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float halfWidth = textPaint.measureText(text) / 2 + 4 * density;
            float bottom = y - thumbRadius() - 4 * density;
            float top = bottom - (metrics.descent - metrics.ascent);
            canvas.drawRoundRect(new RectF(x - halfWidth, top, x + halfWidth, bottom), 4 * density, 4 * density, indicatorPaint);
            canvas.drawText(text, x, bottom - metrics.descent, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float leftX = valueToX(leftValue);
                float rightX = valueToX(rightValue);
                float dl = Math.abs(x - leftX);
                float dr = Math.abs(x - rightX);
                // Equal distances (thumbs on top of each other) pick by the side of the touch.
                draggedThumb = dl < dr || (dl == dr && x < leftX) ? 1 : 2;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, draggedThumb == 1);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggedThumb != 0) {
                    moveThumb(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggedThumb != 0) {
                    boolean isLeft = draggedThumb == 1;
                    draggedThumb = 0;
                    setPressed(false);
                    invalidate();
                    if (listener != null) {
                        listener.onStopTrackingTouch(this, isLeft);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveThumb(float x) {
        float value = xToValue(x);
        if (draggedThumb == 1) {
            leftValue = Math.max(min, Math.min(value, rightValue - minInterval));
        } else {
            rightValue = Math.min(max, Math.max(value, leftValue + minInterval));
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, leftValue, rightValue, true);
        }
    }
}
