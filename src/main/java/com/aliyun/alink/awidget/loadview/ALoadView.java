package com.aliyun.alink.awidget.loadview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.alink.open.R;

/**
 * The loading view: the turning loading animation with a label (layout view_aload).
 */
public class ALoadView extends FrameLayout {
    private final ImageView loadingView;
    private final TextView labelView;

    public ALoadView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_aload, this);
        ((LayoutParams) getChildAt(0).getLayoutParams()).gravity = Gravity.CENTER;
        loadingView = (ImageView) findViewById(R.id.imageview_aload_loading);
        labelView = (TextView) findViewById(R.id.textview_aload_label);
    }

    /**
     * Shows the view and starts the animation. A non-zero labelResId replaces the label and a
     * non-zero backgroundColor is drawn behind it; 0 keeps the layout's own.
     */
    public void showLoading(int labelResId, int backgroundColor) {
        if (labelResId != 0) {
            labelView.setText(labelResId);
        }
        if (backgroundColor != 0) {
            setBackgroundColor(backgroundColor);
        }
        setVisibility(VISIBLE);
        Drawable drawable = loadingView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }
}
