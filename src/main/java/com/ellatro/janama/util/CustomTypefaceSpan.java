/*
 * A span that renders text in a given Typeface object rather than by family name. It fakes any
 * bold or italic the paint already requested but the typeface lacks. Measuring and drawing share
 * applyStyle, so measured widths match painted text.
 */
package com.ellatro.janama.util;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

@SuppressLint("ParcelCreator")
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    private static void applyStyle(Paint paint, Typeface typeface) {

        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();
        // These are the style bits the paint had but the new typeface lacks. A BOLD_ITALIC paint
        // (3) with a BOLD typeface (1) gives 3 & ~1 = 2, so only italic is faked, by skewing.
        int fake = oldStyle & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25F);
        }
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        applyStyle(paint, this.typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyStyle(paint, this.typeface);
    }
}
