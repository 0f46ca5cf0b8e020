/*
 * Wraps a LevelLoadingRenderer in a Drawable. An endless, linear, 1.5-second ValueAnimator pushes
 * its 0..1 fraction into the renderer and invalidates, so each frame's draw() has the renderer
 * paint into the current bounds. start() and stop() drive the animator, and hiding the drawable
 * cancels it. The intrinsic size is the renderer's 40dp size.
 */
package com.pelleza.ytly.util;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Animated loading drawable; the figure is drawn by a LevelLoadingRenderer. Runs from start()
 * until stop() or until the drawable is hidden.
 */
public class LoadingDrawable extends Drawable implements Animatable {
    private final LevelLoadingRenderer mRenderer;
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);

    public LoadingDrawable(LevelLoadingRenderer renderer) {
        mRenderer = renderer;
        mAnimator.setDuration(1500);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Progress is set before invalidateSelf so that the redraw it triggers sees the
                // new angle.
                mRenderer.setProgress(animation.getAnimatedFraction());
                invalidateSelf();
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        mRenderer.draw(canvas, getBounds());
    }

    @Override
    public int getIntrinsicWidth() {
        return mRenderer.mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mRenderer.mSize;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // Hiding stops the animation, but showing again does not restart it; start() must be
        // called again.
        if (!visible) {
            stop();
        }
        return super.setVisible(visible, restart);
    }

    /**
     * Alpha and colour filter requests are ignored, so only the renderer's own colour and its
     * per-ring alpha steps apply.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Translucent because the arcs leave most of the bounds transparent and their alpha falls
        // inwards.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        mAnimator.start();
    }

    @Override
    public void stop() {
        // Cancelling leaves the renderer's progress where it was, so a later draw shows the last
        // frame.
        mAnimator.cancel();
    }

    @Override
    public boolean isRunning() {
        return mAnimator.isRunning();
    }
}
