/*
 * Static integer helpers around powers of two.
 */
package app.support;

public final class Pow2 {
    public Pow2() {
        throw new IllegalStateException("No instances!");
    }

    public static int roundToPowerOfTwo(int value) {
        // Rounds up to a power of two for inputs 1 to 2^30. For example, 5 gives 8 and 8 stays 8.
        int v = 32 - Integer.numberOfLeadingZeros(value - 1);
        return 1 << v;
    }

    public static boolean isPowerOfTwo(int number) {
        // Subtracting one clears the lowest set bit, so the AND is zero exactly when at most one
        // bit was set. Example: 8 & 7 is 0, but 6 & 5 is 4.
        return (number & (number - 1)) == 0;
    }
}
