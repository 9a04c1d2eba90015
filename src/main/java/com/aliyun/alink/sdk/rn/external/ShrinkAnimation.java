/*
 * Over its run, this animation scales the host from startingScale down to 0 and moves the host's
 * child through SwipeRefreshView.updateChildPosition.
 */
package com.aliyun.alink.sdk.rn.external;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 *
 * 收缩动画
 */

class ShrinkAnimation extends Animation {
    final SwipeRefreshView host;

    ShrinkAnimation(SwipeRefreshView host) {
        this.host = host;
    }

    public void applyTransformation(float interpolatedTime, Transformation t) {
        float startScale = this.host.startingScale;
        // Linear from startingScale to 0. At time 0.5 with startingScale 1, the progress is 0.5.
        float targetTimeToStartPosition = startScale + (-startScale) * interpolatedTime;
        this.host.setAnimationProgress(targetTimeToStartPosition);
        SwipeRefreshView.updateChildPosition(this.host, interpolatedTime);
    }
}
