/*
 * Empties the given LongSparseArray by calling its own clear method.
 */
package app.radio;

import android.util.LongSparseArray;

public abstract class LongSparseArrayUtil {
    public static void clearArray(LongSparseArray sparseArray) {
        sparseArray.clear();
    }
}
