/*
 * Gives each piece a kind and a square, and checks moves. isInside bounds a square to the
 * Coordinates grid. canMove also requires that the move goes somewhere, and that the source and
 * target squares, found through Coordinates.toIndex in the board's piece list, hold different
 * kinds.
 */
package app.support;

/**
 * Side and square shared by every piece, and the board bounds every move must keep.
 */
public abstract class AbstractPiece {
    public final int kind;
    public int x;
    public int y;

    /**
     * Leaves x and y at 0 until the square is set.
     */
    public AbstractPiece(int kind) {
        this.kind = kind;
    }

    public AbstractPiece(int kind, int x, int y) {
        this(kind);
        this.x = x;
        this.y = y;
    }

    public int kind() {
        return kind;
    }

    public static boolean isInside(int x, int y) {
        return x >= 0 && x < Coordinates.FILES && y >= 0 && y < Coordinates.RANKS;
    }

    /**
     * A move stays on the board, goes somewhere, and never lands on a piece of the mover's own side.
     */
    public static boolean canMove(Board board, int x, int y, int dx, int dy) {
        // For example, (2,3) to (2,3) is refused here, as is any square with a coordinate below 0
        // or at FILES or RANKS.
        if (!isInside(x, y) || !isInside(dx, dy) || (x == dx && y == dy)) {
            return false;
        }
        return board.pieces().get(Coordinates.toIndex(x, y)).kind() != board.pieces().get(Coordinates.toIndex(dx, dy)).kind();
    }
}
