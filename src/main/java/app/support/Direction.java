/*
 * An immutable step: both offsets are fixed when it is constructed.
 */
package app.support;

/**
 * One step on the board: dx files and dy ranks.
 */
public class Direction {
    public final int dx;
    public final int dy;

    public Direction(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }
}
