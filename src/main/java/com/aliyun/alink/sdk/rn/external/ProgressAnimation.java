/*
 * On each frame, this animation passes its interpolated time to
 * SwipeRefreshView.updateProgressView for the host it was built with.
 */
package com.aliyun.alink.sdk.rn.external;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 *
 * 进度动画
 */

class ProgressAnimation extends Animation {
    final SwipeRefreshView host;

    ProgressAnimation(SwipeRefreshView host) {
        this.host = host;
    }

    public void applyTransformation(float interpolatedTime, Transformation transformation) {
        SwipeRefreshView.updateProgressView(this.host, interpolatedTime);
    }
}
