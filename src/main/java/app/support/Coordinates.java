/*
 * Converts a file and rank to a row-major square index. For example, (4, 2) gives 2 * 9 + 4 = 22.
 */
package app.support;

/**
 * Squares of the 9 x 10 Chinese-chess board: file x 0..8, rank y 0..9, index y * 9 + x.
 */
public final class Coordinates {
    public static final int FILES = 9;
    public static final int RANKS = 10;

    private Coordinates() {
    }

    public static int toIndex(int x, int y) {
        return y * FILES + x;
    }
}
