/*
 * Puts two int values under two keys into a new Bundle. If both keys are equal, the second value
 * wins.
 */
package util;

import android.os.Bundle;

/** Fragment arguments of two int values. */
public final class BundleUtils {

    public static Bundle create(String key1, int value1, String key2, int value2) {
        Bundle bundle = new Bundle();
        bundle.putInt(key1, value1);
        bundle.putInt(key2, value2);
        return bundle;
    }
}
