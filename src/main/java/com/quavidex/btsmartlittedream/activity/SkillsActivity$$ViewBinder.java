/*
 * Binds the skills screen's views. The back icon, title, web view and loading overlay are each
 * looked up by id as required views, cast to their types and stored in the activity's fields. The
 * lay_left view gets a debouncing click listener that passes the view to onViewClicked and drops
 * clicks that arrive too close together. unbind nulls the four view fields but leaves the click
 * listener on lay_left in place.
 */
package com.quavidex.btsmartlittedream.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartlittedream.R;

public class SkillsActivity$$ViewBinder<T extends SkillsActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.imgLeft = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.img_left,
                "field 'imgLeft'"), R.id.img_left, "field 'imgLeft'");
        target.tvTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_title,
                "field 'tvTitle'"), R.id.tv_title, "field 'tvTitle'");
        target.mWebView = (WebView) finder.castView((View) finder.findRequiredView(source, R.id.wv_skills,
                "field 'mWebView'"), R.id.wv_skills, "field 'mWebView'");
        target.layLoading = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.lay_loading,
                "field 'layLoading'"), R.id.lay_loading, "field 'layLoading'");
        ((View) finder.findRequiredView(source, R.id.lay_left, "method 'onViewClicked'"))
                .setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.imgLeft = null;
        target.tvTitle = null;
        target.mWebView = null;
        target.layLoading = null;
    }
}
