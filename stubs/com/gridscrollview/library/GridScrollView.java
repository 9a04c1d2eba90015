// Stand-in for the repackaged GridScrollView library (not served): a GridView that shows all its rows inside a ScrollView.
package com.gridscrollview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridScrollView extends GridView {

    public GridScrollView(Context context) {
        super(context);
    }

    public GridScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
