/*
 * Shares one instance that turns a prompt string into text with two tappable, colored ranges. The
 * first range opens SkillsActivity with ACTION_WEB_STATUS set to 2, and the second with it set to
 * 3. getInstance must be called before setPrompt, because it stores the context that the text,
 * colors and click handlers read. Each call replaces that context, so clicks start the activity
 * from the most recent one.
 */
package com.quavidex.btsmartlittedream.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.quavidex.btsmartlittedream.R;
import com.quavidex.btsmartlittedream.activity.SkillsActivity;

public class SetPromptInstance {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile SetPromptInstance mSetPromptInstance;
    /**
     * Static and overwritten on every getInstance call, so it holds whatever context was passed
     * most recently.
     */
    private static Context mContext;

    public static SetPromptInstance getInstance(Context context) {
        mContext = context;
        if (mSetPromptInstance == null) {
            synchronized (SetPromptInstance.class) {
                if (mSetPromptInstance == null) {
                    mSetPromptInstance = new SetPromptInstance();
                }
            }
        }
        return mSetPromptInstance;
    }


    public void setPrompt(TextView mTextView) {
        // The spans below cover character offsets 19 to 25 and 26 to 32 of this resource text,
        // whatever sits there; the text must be at least 32 characters long, or setSpan throws
        // IndexOutOfBoundsException.
        SpannableStringBuilder builder = new SpannableStringBuilder(mContext.getString(R.string.please_read_and_agree));
        ClickableSpan clickableSpan = new ClickableUser(clickListenerUser);

        //设置部分文字颜色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.user_protocol_normal));
        //设置部分文字点击事件
        builder.setSpan(clickableSpan, 19, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(foregroundColorSpan, 19, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickablePrivacy(clickListenerPrivacy);
        //设置部分文字颜色
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.user_protocol_normal));
        //设置部分文字点击事件
        builder.setSpan(clickableSpan2, 26, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(foregroundColorSpan2, 26, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without the LinkMovementMethod set next, the ClickableSpans are drawn but never receive
        // taps.
        mTextView.setText(builder);

        //设置部分文字点击事件
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Opens SkillsActivity with ACTION_WEB_STATUS set to 2, started from the context stored by the
     * latest getInstance call.
     */
    private View.OnClickListener clickListenerUser = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, SkillsActivity.class);
            intent.putExtra(Constants.ACTION_WEB_STATUS, 2);
            mContext.startActivity(intent);
        }
    };

    private View.OnClickListener clickListenerPrivacy = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, SkillsActivity.class);
            intent.putExtra(Constants.ACTION_WEB_STATUS, 3);
            mContext.startActivity(intent);
        }
    };

    /**
     * Forwards a tap to the given listener and ignores it when the listener is null.
     * updateDrawState sets only the pressed color and does not call the superclass, so the range
     * is drawn without the default link underline.
     */
    class ClickableUser extends ClickableSpan {
        private final View.OnClickListener mListener;

        public ClickableUser(View.OnClickListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public void onClick(View widget) {
            if (null != mListener) {
                mListener.onClick(widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mContext.getResources().getColor(R.color.user_protocol_press));
        }
    }

    /**
     * Behaves like ClickableUser; setPrompt connects it to the listener that passes
     * ACTION_WEB_STATUS 3.
     */
    class ClickablePrivacy extends ClickableSpan {
        private final View.OnClickListener mListener;

        public ClickablePrivacy(View.OnClickListener mListener) {
            this.mListener = mListener;
        }

        @Override
        public void onClick(View widget) {
            if (null != mListener) {
                mListener.onClick(widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(mContext.getResources().getColor(R.color.user_protocol_press));
        }
    }

}
