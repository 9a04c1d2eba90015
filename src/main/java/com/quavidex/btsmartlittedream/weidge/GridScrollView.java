package com.quavidex.btsmartlittedream.weidge;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the full-height grid; it is the library GridScrollView.
 */
public class GridScrollView extends com.gridscrollview.library.GridScrollView {

    /**
     * No behaviour of its own; the constructors only forward so the view can be built in code or
     * from XML.
     */
    public GridScrollView(Context context) {
        super(context);
    }

    public GridScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
