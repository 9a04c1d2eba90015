/*
 * Connects a KMusicActivity to its views. bind finds each required view by id in the source and
 * stores it in the matching field of the target. It gives each of the six clickable views a
 * debouncing listener that forwards the click to the target's single onViewClicked handler, which
 * tells them apart by view id. unbind sets the five stored fields to null so the target no longer
 * holds those views; the listeners set during bind stay on the views.
 */
package com.quavidex.btsmartlittedream.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quavidex.btsmartlittedream.R;

public class KMusicActivity$$ViewBinder<T extends KMusicActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View viewquan = (View) finder.findRequiredView(source, R.id.tv_quan, "field 'tvQuan' and method 'onViewClicked'");
        target.tvQuan = finder.castView(viewquan, R.id.tv_quan, "field 'tvQuan'");
        viewquan.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        View viewchang = (View) finder.findRequiredView(source, R.id.tv_chang, "field 'tvChang' and method 'onViewClicked'");
        target.tvChang = finder.castView(viewchang, R.id.tv_chang, "field 'tvChang'");
        viewchang.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        View viewmai = (View) finder.findRequiredView(source, R.id.tv_mai, "field 'tvMai' and method 'onViewClicked'");
        target.tvMai = finder.castView(viewmai, R.id.tv_mai, "field 'tvMai'");
        viewmai.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        View viewkugou = (View) finder.findRequiredView(source, R.id.tv_kugou, "field 'tvKugou' and method 'onViewClicked'");
        target.tvKugou = finder.castView(viewkugou, R.id.tv_kugou, "field 'tvKugou'");
        viewkugou.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The top view is stored as a plain View, so no cast is needed before its listener is set.
        target.v_kmusic_top = (View) finder.findRequiredView(source, R.id.v_kmusic_top, "field 'v_kmusic_top' and method 'onViewClicked'");
        target.v_kmusic_top.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        // The close view is looked up only to get a click listener. No field keeps it, so unbind
        // has nothing to clear for it.
        View view = (View) finder.findRequiredView(source, R.id.tv_close, "method 'onViewClicked'");

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {

        target.tvQuan = null;
        target.tvChang = null;
        target.tvMai = null;
        target.tvKugou = null;
        target.v_kmusic_top = null;
    }
}
