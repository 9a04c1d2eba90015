package com.aliyun.alink.page.pageroutor;

import android.content.Context;
import android.os.Bundle;

import com.aliyun.alink.page.pageroutor.listener.RouterListener;

/**
 * Carries extras for one navigation started by ARouter.putExtras(bundle); the extras are added
 * to the Intent that is started.
 */
public class ExtraBundle {
    private Bundle extras;

    public ExtraBundle putExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    public boolean navigate(Context context, String url) {
        // -1 is the request code for a plain navigation. extras stay null if putExtras was never
        // called.
        return new ArouterCore(context, -1, new RouterListener(), extras).navigate(url);
    }

    public boolean navigateForResult(Context context, String url, int requestCode) {
        return new ArouterCore(context, requestCode, new RouterListener(), extras).navigate(url);
    }
}
