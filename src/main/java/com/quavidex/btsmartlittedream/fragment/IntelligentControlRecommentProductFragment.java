/*
 * Shows recommended products in a GridView filled by IntelligentControlRecommentProductAdapter,
 * with a transparent selector and a 16 dp horizontal gap that AppUtil.Dp2Px converts to pixels for
 * the current screen.
 */
package com.quavidex.btsmartlittedream.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.adapter.IntelligentControlRecommentProductAdapter;
import com.quavidex.btsmartlittedream.utils.AppUtil;

public class IntelligentControlRecommentProductFragment extends Fragment {

    private GridView mGridView;
    private DisplayMetrics screeMessage;
    private int space_distance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_intelligent_control_recomment_product,container,false);

        mGridView = (GridView) view.findViewById(R.id.grid_view);

        IntelligentControlRecommentProductAdapter adapter = new IntelligentControlRecommentProductAdapter(inflater,getActivity());

        space_distance = AppUtil.Dp2Px(16);

        mGridView.setAdapter(adapter);
        // A transparent selector hides the grid's default press and focus highlight.
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setHorizontalSpacing(space_distance);

        return view;
    }
}
