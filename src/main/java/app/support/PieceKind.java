/*
 * Int constants for a square's occupant side; the private constructor leaves the class as a holder
 * only.
 */
package app.support;

/**
 * Sides of the Chinese-chess workload's pieces; EMPTY marks a free square.
 */
public final class PieceKind {
    public static final int EMPTY = 0;
    public static final int RED = 1;
    public static final int BLACK = 2;

    private PieceKind() {
    }
}
