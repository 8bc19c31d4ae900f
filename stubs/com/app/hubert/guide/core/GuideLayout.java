// Stand-in for the NewbieGuide library's overlay view: dims the screen, cuts the highlights out.
package com.app.hubert.guide.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

/**
 * Full-screen overlay for one guide page. It draws the page's background colour with a hole for
 * each highlight, then each highlight's OnHighlightDrewListener at the view's bounds, and holds
 * the page's inflated layout as its child. It takes every touch so the screen below is blocked.
 */
class GuideLayout extends FrameLayout {
    private final GuidePage page;
    private final Controller controller;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GuideLayout(Context context, GuidePage page, final Controller controller) {
        super(context);
        this.page = page;
        this.controller = controller;
        setWillNotDraw(false);
        setClickable(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        if (page.everywhereCancelable) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    controller.dismissPage();
                }
            });
        }
    }

    /**
     * Inflates the page layout, wires the click-to-dismiss views, then tells the page's listener.
     */
    void inflatePageLayout() {
        if (page.layoutResId == 0) {
            return;
        }
        View view = LayoutInflater.from(getContext()).inflate(page.layoutResId, this, false);
        addView(view);
        for (int id : page.clickToDismissIds) {
            View target = view.findViewById(id);
            if (target != null) {
                target.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controller.dismissPage();
                    }
                });
            }
        }
        if (page.onLayoutInflatedListener != null) {
            page.onLayoutInflatedListener.onLayoutInflated(view, controller);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(page.backgroundColor);
        for (HighLight highLight : page.highLights) {
            RectF rect = highLight.getRectF(this);
            if (rect == null) {
                continue;
            }
            if (highLight.shape == HighLight.Shape.OVAL) {
                canvas.drawOval(rect, clearPaint);
            } else {
                canvas.drawRect(rect, clearPaint);
            }
        }
        canvas.restoreToCount(layer);
        for (HighLight highLight : page.highLights) {
            RectF rect = highLight.getRectF(this);
            if (rect != null && highLight.options != null && highLight.options.onHighlightDrewListener != null) {
                highLight.options.onHighlightDrewListener.onHighlightDrew(canvas, rect);
            }
        }
    }
}
