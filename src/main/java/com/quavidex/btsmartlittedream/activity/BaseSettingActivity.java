package com.quavidex.btsmartlittedream.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * Base of the full-screen setting and task screens: sets the layout named by getContentView and
 * binds the subclass's @Bind fields and @OnClick methods before the subclass's onCreate goes on.
 */
public abstract class BaseSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        // Binding must come after setContentView, because the bound views are looked up in that
        // layout.
        ButterKnife.bind(this);
    }

    protected abstract int getContentView();
}
