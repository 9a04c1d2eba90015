/*
 * A text span that, whenever text is measured or drawn, gives the paint the typeface
 * ATypefaceManager returns for the stored family name. When no typeface is found, the paint is
 * left unchanged.
 */
package com.aliyun.alink.utils.afont;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Draws text in a typeface installed in ATypefaceManager under the family name.
 */
public class ATypefaceSpan extends TypefaceSpan {
    private final String family;

    public ATypefaceSpan(String family) {
        super(family);
        this.family = family;
    }

    /**
     * Measuring and drawing both apply the same typeface, so the measured width matches the drawn
     * text.
     */
    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        Typeface typeface = ATypefaceManager.getTypeface(family);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }
}
