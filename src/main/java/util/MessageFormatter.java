/*
 * Writes into the caller's StringBuilder in place and returns nothing, so repeated calls build one
 * text with a separator after each label.
 */
package util;

import android.content.Context;

/** Builds the texts of the runner's toasts. */
public final class MessageFormatter {

    /** Appends the string resource resId, then the separator. */
    public static void appendLabel(Context context, int resId, StringBuilder builder, String separator) {
        builder.append(context.getString(resId)).append(separator);
    }
}
