/*
 * Strokes three nested, round-capped arcs in one colour, each ring inside the last, with start
 * angles that advance with a progress fraction; LoadingDrawable feeds setProgress from its
 * animator and then calls draw with its bounds.
 */
package com.pelleza.ytly.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws the loading figure of LoadingDrawable: three concentric arcs ("levels") in one colour,
 * fading inwards, each turning at its own speed.
 */
public class LevelLoadingRenderer {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mStrokeWidth;
    final int mSize;
    private int mColor;
    private float mProgress;

    public LevelLoadingRenderer(Context context) {
        mSize = DensityUtil.dip2px(context, 40);
        mStrokeWidth = DensityUtil.dip2px(context, 3);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color) {
        mColor = color;
    }

    /**
     * progress: 0..1 of one animation cycle.
     */
    void setProgress(float progress) {
        mProgress = progress;
    }

    void draw(Canvas canvas, Rect bounds) {
        RectF arc = new RectF(bounds);
        // Insetting by the stroke width keeps the outer stroke, which is centred on the rectangle
        // edge, inside the bounds.
        arc.inset(mStrokeWidth, mStrokeWidth);
        for (int i = 0; i < 3; i++) {
            // The colour is set again for each ring because setColor also resets the alpha to the
            // colour's own, which setAlpha then overrides.
            mPaint.setColor(mColor);
            // Alpha steps 255, 175, 95 from the outer ring inwards, while the sweep shrinks 270,
            // 210, 150 degrees.
            mPaint.setAlpha(255 - i * 80);
            // The start angle is progress*360*(i+1); at progress 0.5 the rings start at 180, 360
            // and 540 degrees, so ring i turns i+1 times per cycle.
            canvas.drawArc(arc, mProgress * 360 * (i + 1), 270 - i * 60, false, mPaint);
            // The next ring moves in by two stroke widths, which leaves a gap of one stroke width
            // between rings.
            arc.inset(mStrokeWidth * 2, mStrokeWidth * 2);
        }
    }
}
