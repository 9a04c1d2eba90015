/*
 * Fills a grid from three resource arrays that the constructor reads once and keeps as parallel
 * arrays indexed by position. getView binds the icon and name for a position and adds a click that
 * passes that position's address to AppUtil.openUrlWithBrowser. The icon and url arrays must hold
 * at least as many entries as the names array, because the count comes from the names alone.
 */
package com.quavidex.btsmartlittedream.adapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.utils.AppUtil;

/**
 * Grid of recommended smart-home products from the arrays recommend_product_names, _icons and
 * _urls (same order); tapping a product opens its page in the browser.
 */
public class IntelligentControlRecommentProductAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final Activity mActivity;
    private final String[] mNames;
    private final String[] mUrls;
    private final int[] mIcons;

    public IntelligentControlRecommentProductAdapter(LayoutInflater inflater, Activity activity) {
        this.mInflater = inflater;
        this.mActivity = activity;
        mNames = activity.getResources().getStringArray(R.array.recommend_product_names);
        mUrls = activity.getResources().getStringArray(R.array.recommend_product_urls);
        // A TypedArray is needed to turn each icon entry into a drawable id; an entry that is not
        // a resource gives 0.
        TypedArray icons = activity.getResources().obtainTypedArray(R.array.recommend_product_icons);
        mIcons = new int[icons.length()];
        for (int i = 0; i < mIcons.length; i++) {
            mIcons[i] = icons.getResourceId(i, 0);
        }
        // recycle hands the TypedArray back to the framework; the ids were already copied into
        // mIcons, so nothing reads it afterwards.
        icons.recycle();
    }

    @Override
    public int getCount() {
        return mNames.length;
    }

    @Override
    public Object getItem(int position) {
        return mNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: only a fresh view is inflated and given a holder, while a reused one
        // brings its holder in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_recommend_product, parent, false);
            holder = new ViewHolder();
            holder.imgProduct = (ImageView) convertView.findViewById(R.id.img_product);
            holder.tvProduct = (TextView) convertView.findViewById(R.id.tv_product);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.imgProduct.setImageResource(mIcons[position]);
        holder.tvProduct.setText(mNames[position]);
        // The listener is set on every bind because a recycled row still carries the listener for
        // its previous position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.openUrlWithBrowser(mActivity, mUrls[position]);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView imgProduct;
        TextView tvProduct;
    }
}
