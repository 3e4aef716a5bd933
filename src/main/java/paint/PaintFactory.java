/*
 * Builds a new Paint on each call, with the given color and alpha.
 */
package paint;

import android.graphics.Paint;

/** Makes the paints that the tiles draw their text icons with. */
public final class PaintFactory {

    public static Paint create(int color, int alpha) {
        Paint paint = new Paint();
        paint.setColor(color);
        // Must come after setColor, because setColor also sets alpha from the color's top byte and
        // would override it.
        paint.setAlpha(alpha);
        return paint;
    }
}
