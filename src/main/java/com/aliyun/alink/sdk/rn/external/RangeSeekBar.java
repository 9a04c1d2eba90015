/*
 * A SeekBar that maps its integer progress scale onto a double range from minValue to maxValue in
 * steps of stepSize. Setting the min, max or step recomputes the step count and reapplies the
 * current value. setValue rounds to the nearest step, and stepToValue maps a step back to a value.
 */
package com.aliyun.alink.sdk.rn.external;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import javax.annotation.Nullable;

public class RangeSeekBar extends SeekBar {

    private static int defaultSteps = 128;

    private double minValue = 0;
    private double maxValue = 0;
    private double value = 0;
    private double stepSize = 0;
    /**
     * True when stepSize was computed from the range, so it follows later range changes. An
     * explicit setStep clears it.
     */
    private boolean stepDerived = false;

    public RangeSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPadding((int) DensityUtil.dpToPx(context, 16), 0, (int) DensityUtil.dpToPx(context, 16), (int) DensityUtil.dpToPx(context, 6));
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
        updateRange();
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
        updateRange();
    }

    public void setValue(double value) {
        this.value = value;
        updateProgress();
    }

    public void setStep(double stepSize) {
        this.stepSize = stepSize;
        this.stepDerived = false;
        updateRange();
    }

    /**
     * 将step值转换成value
     */
    public double stepToValue(int step) {
        double value = minValue + step * stepSize;
        // The last step can pass maxValue when the range is not a multiple of the step, so it is
        // pinned. For min 0, max 10 and step 3 there are 4 steps, and step 4 gives 10 rather than
        // 12.
        if (step == getMax()) {
            value = maxValue;
        }
        return value;
    }

    private void updateRange() {
        // 0 means no step was set, so 128 steps are used. A derived size is recomputed
        // whenever min or max changes.
        if (stepSize == 0 || stepDerived) {
            stepSize = (maxValue - minValue) / defaultSteps;
            stepDerived = true;
        }
        setMax(getTotalSteps());
        updateProgress();
    }

    private void updateProgress() {
        int totalSteps = getTotalSteps();
        int step = (int) Math.min(Math.round((value - minValue) / stepSize), totalSteps);
        // Snaps to the last step when maxValue is nearer to value than the rounded step's value
        // is.
        if (Math.abs(maxValue - value) < Math.abs(minValue + step * stepSize - value)) {
            step = totalSteps;
        }
        setProgress(step);
    }

    private int getTotalSteps() {
        // Rounded up so that a partial final step still counts. A range of 10 with step 3 gives 4.
        return (int) Math.ceil((maxValue - minValue) / stepSize);
    }
}
