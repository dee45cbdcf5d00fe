/*
 * Index and array helpers over the four-element defaultValues table.
 */
package app.device;

public abstract class IntArrayUtils {
    public static final int[] defaultValues = {1, 2, 3, 4};

    public static int toZeroBased(int oneBasedIndex) {
        if (oneBasedIndex == 0) {
            // Throwing null raises NullPointerException, so index zero fails.
            throw null;
        }
        return oneBasedIndex - 1;
    }

    public static int[] copyPrefix(int requestedLength) {
        int[] result = new int[requestedLength];
        // Lengths above four fail here.
        System.arraycopy(defaultValues, 0, result, 0, requestedLength);
        return result;
    }
}
