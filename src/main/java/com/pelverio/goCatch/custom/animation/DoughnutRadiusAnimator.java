/*
 * Drives a Doughnut's ring radius from a start value to an end value with a ValueAnimator. Each
 * frame's float is stored as the view's radius, and the view is invalidated so onDraw repaints it.
 * Interpolator, duration and repeat count pass straight to the wrapped animator, so they are meant
 * to be set before start.
 */
package com.pelverio.goCatch.custom.animation;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

import com.pelverio.goCatch.custom.view.Doughnut;

public class DoughnutRadiusAnimator implements ValueAnimator.AnimatorUpdateListener {

    private Doughnut doughnut;

    private ValueAnimator animator = new ValueAnimator();

    public DoughnutRadiusAnimator(Doughnut doughnut, float startRadius, float endRadius) {
        this.doughnut = doughnut;
        animator.addUpdateListener(this);
        animator.setFloatValues(startRadius, endRadius);
    }


    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // getAnimatedValue returns a boxed Float built from the float values given in the
        // constructor, so the cast unboxes it.
        float radius = (float) valueAnimator.getAnimatedValue();
        doughnut.setRadius(radius);
        doughnut.invalidate();
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    public void start() {
        animator.start();
    }

    public void setRepeatCount(int count) {
        animator.setRepeatCount(count);
    }

    public void cancel() {
        animator.cancel();
    }
}
