/*
 * Holds the board's pieces in a PieceMap keyed by square index, where every square without an
 * entry reads as the single shared EMPTY piece.
 */
package app.support;

import com.example.benchmark.platform.chinese.chess.PieceMap;

/**
 * The Chinese-chess board: pieces by square index; a square with no entry reads as the empty piece.
 */
public class Board {
    public static final Piece EMPTY = new EmptyPiece();
    private final PieceMap<Integer, Piece> pieces = new PieceMap<>(EMPTY);

    public PieceMap<Integer, Piece> pieces() {
        return pieces;
    }
}
