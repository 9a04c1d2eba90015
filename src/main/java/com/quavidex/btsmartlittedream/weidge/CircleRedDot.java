/*
 * Draws a red, anti-aliased filled circle inside the view's padding.
 */
package com.quavidex.btsmartlittedream.weidge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small red dot marking something new, e.g. an available update.
 */
public class CircleRedDot extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleRedDot(Context context) {
        this(context, null);
    }

    public CircleRedDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Centred in the padded content area with a diameter equal to its shorter side. A 30x20
        // view with padding 5 on every side has a 20x10 content area, so the circle is at (15,10)
        // with radius 5.
        canvas.drawCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f, mPaint);
    }
}
