/*
 * A null-object piece for unoccupied squares, so board code can ask any square for its value or
 * moves without checking for absence: every score is 0, there are no moves, and no cannon capture
 * is valid.
 */
package app.support;

import java.util.Collections;
import java.util.List;

/**
 * A free square: no value and no moves.
 */
public class EmptyPiece extends AbstractPiece implements Piece {
    public EmptyPiece() {
        super(PieceKind.EMPTY);
    }

    @Override
    public int pieceSquareValue(int x, int y) {
        return 0;
    }

    @Override
    public int baseValue() {
        return 0;
    }

    @Override
    public int countMoves(Board board, int x, int y) {
        return 0;
    }

    @Override
    public List<Move> generateMoves(Board board, int x, int y) {
        return Collections.emptyList();
    }

    @Override
    public boolean isValidCannonCapture(Board board, int x, int y, int dx, int dy) {
        return false;
    }
}
