/*
 * Concatenates value and unit unchanged, so any space must be part of unit.
 */
package format;

/** Formats a number with its unit, such as "4123mV" or "85 %". */
public final class UnitFormatter {

    public static String format(int value, String unit) {
        return value + unit;
    }
}
