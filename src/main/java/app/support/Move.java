/*
 * Immutable value for one move: the from-square and to-square coordinates are fixed at
 * construction.
 */
package app.support;

/**
 * A piece's move from (x, y) to (nx, ny).
 */
public class Move {
    public final int x;
    public final int y;
    public final int nx;
    public final int ny;

    public Move(int x, int y, int nx, int ny) {
        this.x = x;
        this.y = y;
        this.nx = nx;
        this.ny = ny;
    }
}
