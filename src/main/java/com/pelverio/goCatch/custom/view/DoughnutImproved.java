/*
 * Draws a filled inner disc and a stroked outer ring, both centred and in one colour. The colour,
 * stroke width and both radii come from XML style attributes. The XML constructor reads the
 * attributes first and only then builds the paints, because each Paint takes its colour and width
 * when it is created. The radius setters change only what the next draw uses.
 */
package com.pelverio.goCatch.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelverio.goCatch.StyleIds;

public class DoughnutImproved extends View {

    private Paint strokePaint;
    private Paint fillPaint;

    private int color;
    private int strokeWidth;
    private float innerRadius;
    private float outerRadius;

    public DoughnutImproved(Context context) {
        super(context);
        // Without attributes, colour, width and radii keep their zero defaults, and colour 0 is
        // fully transparent.
        initPaints();
    }

    public DoughnutImproved(Context context, AttributeSet attrs) {
        super(context, attrs);

        // load property fields from styleable
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                StyleIds.Styleable.doughnutImproved,
                0, 0);

        try {
            // Attributes are read by index into the doughnutImproved styleable: 0 colour, 1 inner
            // radius, 2 outer radius, 3 stroke width. A radius missing from the XML defaults to
            // 100 pixels.
            color = a.getColor(0, 0);
            strokeWidth = a.getInt(3, 0);
            innerRadius = a.getDimensionPixelSize(1, 100);
            outerRadius = a.getDimensionPixelSize(2, 100);
        } finally {
            // Recycling in finally releases the TypedArray even when a read throws.
            a.recycle();
        }

        initPaints();
    }

    private void initPaints(){
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 draws a one-pixel hairline.
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(color);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
    }

    private void setInnerRadius(float innerRadius) {
        this.innerRadius = innerRadius;
    }

    public void setOuterRadius(float radius) {
        this.outerRadius = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // draw filled inner circle
        canvas.drawCircle((getWidth() /2), (getHeight() /2) , innerRadius, fillPaint);

        // draw outer border
        canvas.drawCircle((getWidth() /2), (getHeight() /2) , outerRadius, strokePaint);
    }
}
