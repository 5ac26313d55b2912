/*
 * Describes each piece for the workload's board code: its side, the values it adds to a position's
 * score, and how its legal moves are counted and listed from a square.
 */
package app.support;

import java.util.List;

/**
 * A piece of the Chinese-chess workload: its side, its material and square values (black ones negated), and its
 * moves on a board.
 */
public interface Piece {
    int kind();

    int pieceSquareValue(int x, int y);

    int baseValue();

    int countMoves(Board board, int x, int y);

    List<Move> generateMoves(Board board, int x, int y);

    boolean isValidCannonCapture(Board board, int x, int y, int dx, int dy);
}
