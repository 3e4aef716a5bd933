/*
 * Formats picker numbers zero-padded to at least two digits, so 5 shows as 05.
 */
package app.quicktile.ui;

import android.widget.NumberPicker;

import java.util.Locale;

public final class TwoDigitFormatter implements NumberPicker.Formatter {

    @Override
    public final String format(int i) {
        return String.format(Locale.US, "%02d", i);
    }
}
