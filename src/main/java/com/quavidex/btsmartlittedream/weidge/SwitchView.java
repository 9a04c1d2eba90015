/*
 * Custom-drawn toggle whose whole look comes from isOpened, repainted by setOpened. A click either
 * flips the state itself or, when a listener is set, only asks the listener, which must call
 * setOpened to make the change visible.
 */
package com.quavidex.btsmartlittedream.weidge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob. A tap asks the listener to turn it on
 * or off; the listener decides by calling setOpened. Without a listener the tap toggles it directly.
 */
public class SwitchView extends View implements View.OnClickListener {

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }

    private static final int COLOR_ON = Color.parseColor("#4CD864");
    private static final int COLOR_OFF = Color.parseColor("#E3E3E3");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean isOpened;
    private OnStateChangedListener mListener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public boolean isOpened() {
        return isOpened;
    }

    public void setOpened(boolean opened) {
        isOpened = opened;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            // Without a listener the click toggles the state directly.
            setOpened(!isOpened);
        } else if (isOpened) {
            // With a listener the state is left as it is; the switch only changes if the listener
            // calls setOpened.
            mListener.toggleToOff(this);
        } else {
            mListener.toggleToOn(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The track is a pill whose corner radius is half the height. For h=60 and w=100 the
        // radius is 30, the inset 3.6 and the knob radius 26.4; the knob centre sits at x=70 when
        // on and x=30 when off, always vertically centred at y=30.
        float radius = h / 2f;
        mRect.set(0, 0, w, h);
        mPaint.setColor(isOpened ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        float inset = h * 0.06f;
        float knobRadius = radius - inset;
        float cx = isOpened ? w - radius : radius;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, radius, knobRadius, mPaint);
    }
}
