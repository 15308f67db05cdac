/*
 * Draws an inline image centered vertically on the text line instead of resting on the baseline.
 * getSize widens the line's font metrics around the text center so a tall image fits, and draw
 * translates the canvas to the same center before drawing. Both read the drawable through a weakly
 * referenced cache.
 */
package com.valtatix.alarmstreamer.ui.alarms.activity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

/**
 * ImageSpan subclass for centering an image with respect to the text within the view.
 */
class VerticalImageSpan  extends ImageSpan {
    private WeakReference<Drawable> mDrawableRef = null;

    VerticalImageSpan (Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint,
                       CharSequence text,
                       int start,
                       int end,
                       Paint.FontMetricsInt fontMetricsInt) {
        Rect drawableBounds = getCachedDrawable().getBounds();

        if (fontMetricsInt != null) {
            Paint.FontMetricsInt paintFontMetricsInt = paint.getFontMetricsInt();
            int fontHeight = paintFontMetricsInt.descent - paintFontMetricsInt.ascent;
            int drawableHeight = drawableBounds.bottom - drawableBounds.top;
            // Worked example: ascent -20 and descent 5 give fontHeight 25 and centerY -8; a
            // 30-pixel image then sets ascent and top to -23 and bottom and descent to 7,
            // centering the image on the text.
            int centerY = paintFontMetricsInt.ascent + fontHeight / 2;

            fontMetricsInt.ascent = centerY - drawableHeight / 2;
            fontMetricsInt.top = fontMetricsInt.ascent;
            fontMetricsInt.bottom = centerY + drawableHeight / 2;
            fontMetricsInt.descent = fontMetricsInt.bottom;
        }

        // The reported width is the right edge of the bounds, which equals the width when the
        // bounds start at 0.
        return drawableBounds.right;
    }

    @Override
    public void draw(Canvas canvas,
                     CharSequence text,
                     int start,
                     int end,
                     float x,
                     int top,
                     int y,
                     int bottom,
                     Paint paint) {
        Drawable drawable = getCachedDrawable();
        canvas.save();

        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int fontHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
        // Here the center is measured from the baseline y: with y 100, descent 5 and fontHeight 25
        // it is 93, so a 30-pixel image is drawn from 78.
        int centerY = y + fontMetricsInt.descent - fontHeight / 2;
        int drawableHeight = drawable.getBounds().bottom - drawable.getBounds().top;
        int drawableOffsetY = centerY - drawableHeight / 2;

        canvas.translate(x, drawableOffsetY);
        drawable.draw(canvas);
        // save and restore keep the translation from affecting later drawing on the shared canvas.
        canvas.restore();
    }

    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = mDrawableRef;
        Drawable drawable = null;

        if (wr != null) {
            drawable = wr.get();
        }
        // The weak reference lets the drawable be collected; once it is collected, it is fetched
        // again from getDrawable and cached anew.
        if (drawable == null) {
            drawable = getDrawable();
            mDrawableRef = new WeakReference<>(drawable);
        }

        return drawable;
    }
}
