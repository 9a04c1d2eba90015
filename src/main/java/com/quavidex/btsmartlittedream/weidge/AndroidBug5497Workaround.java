/*
 * Shrinks the activity's content view to the part of the window left visible by the soft keyboard,
 * and restores full height when it closes. assistActivity creates an instance that nobody stores;
 * the instance stays reachable through the global-layout listener it registers on the first child
 * of android.R.id.content. On each layout pass, possiblyResizeChildOfContent compares the visible
 * frame height with the last one seen. Only when the height has changed does it set the child's
 * height, request layout and report to the listener.
 */
package com.quavidex.btsmartlittedream.weidge;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Works around Android issue 5497 (adjustResize has no effect in a full-screen or translucent-status
 * window): the content is shrunk by hand to the area the soft keyboard leaves, and the listener is
 * told whenever the keyboard shows or hides.
 */
public class AndroidBug5497Workaround {

    public interface OnKeyboardChangeListening {
        void isShow(boolean value);
    }

    public static void assistActivity(Activity activity, int statusBarHeight, OnKeyboardChangeListening listening) {
        new AndroidBug5497Workaround(activity, statusBarHeight, listening);
    }

    private final View mChildOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    private final int statusBarHeight;
    private final OnKeyboardChangeListening mListening;
    /**
     * Starts at 0, so the first layout pass always counts as a change and the listener gets an
     * initial report.
     */
    private int usableHeightPrevious;

    private AndroidBug5497Workaround(Activity activity, int statusBarHeight, OnKeyboardChangeListening listening) {
        this.statusBarHeight = statusBarHeight;
        this.mListening = listening;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // The keyboard counts as shown when it covers more than a quarter of the root height.
            // With a root of 1920 and a visible frame of 1000, the difference is 920 > 480, so the
            // height becomes 1920 - 920 + statusBarHeight. A frame of 1860 gives a difference of
            // 60, which counts as not shown, so the height is the full 1920.
            boolean keyboardShown = heightDifference > usableHeightSansKeyboard / 4;
            if (keyboardShown) {
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference + statusBarHeight;
            } else {
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
            // Called with no null check, so a listener is required. It can get the same value
            // twice, for example when the keyboard's height changes while it stays open.
            mListening.isShow(keyboardShown);
        }
    }
}
