/*
 * Binds the search screen's root LinearLayout into the activity's activity_search field. bind
 * looks the view up by id through the finder, which requires it to be present, and casts it to
 * LinearLayout; unbind sets the field back to null.
 */
package com.quavidex.btsmartlittedream.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.quavidex.btsmartlittedream.R;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.activity_search = (LinearLayout) finder.castView((View) finder.findRequiredView(source,
                R.id.activity_search, "field 'activity_search'"), R.id.activity_search, "field 'activity_search'");
    }

    @Override
    public void unbind(T target) {
        target.activity_search = null;
    }
}
