/*
 * Zero-pads picker values to two digits using US formatting, so 7 shows as "07" and 12 as "12".
 */
package app.quicktile.ui;

import android.widget.NumberPicker;

import java.util.Locale;

/**
 * formatter for two digit boxes
 */
public final class TwoDigitFormatter2 implements NumberPicker.Formatter {
    @Override
    public final String format(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
