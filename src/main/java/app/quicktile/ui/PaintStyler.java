/*
 * Static helper that sets alignment, the fake-bold flag and text size on a caller-supplied Paint
 * in one call, changing it in place.
 */
package app.quicktile.ui;

import android.graphics.Paint;

/** Utility helpers for reusable paint styling. */
public final class PaintStyler {

    public static void applyTextStyle(Paint paint, Paint.Align alignment, boolean bold, float size) {
        paint.setTextAlign(alignment);
        paint.setFakeBoldText(bold);
        paint.setTextSize(size);
    }
}
