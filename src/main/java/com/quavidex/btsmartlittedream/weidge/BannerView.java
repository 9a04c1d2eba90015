package com.quavidex.btsmartlittedream.weidge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holder of the banner image at the top of the main screen.
 */
public class BannerView extends FrameLayout {

    /**
     * Plain FrameLayout; the three constructors let it be built in code or inflated from XML with
     * a style.
     */
    public BannerView(Context context) {
        super(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
