/*
 * Draws two concentric white stroked circles in the centre of the view. One is a fixed ring set
 * through setConstantRadius, and the other ring's radius is changed from outside, for example once
 * per animation frame. The setters only store values, so callers invalidate the view to repaint
 * it.
 */
package com.pelverio.goCatch.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class Doughnut extends View {

    private Paint paint;
    private float radius;
    private float constantRadius;

    public Doughnut(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(7.0f);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division finds the centre, so a width of 201 gives x = 100.
        canvas.drawCircle((getWidth() /2), (getHeight() /2) , constantRadius, paint);
        canvas.drawCircle((getWidth() /2), (getHeight() /2) , radius, paint);
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setConstantRadius(float size) {
        // The stored radius is 10 less than the given size, so a size of 100 draws the fixed ring
        // at radius 90.
        this.constantRadius = size - 10;
    }

    public void setStrokeWidth(float strokeWidth) {
        paint.setStrokeWidth(strokeWidth);
    }
}
