/*
 * Models the cannon piece for evaluation and move generation. Scores are positive for red and
 * negated otherwise, so they sum into one red-minus-black total. generateMoves scans four
 * orthogonal rays and countMoves scores mobility from that list; isValidCannonCapture checks one
 * origin and destination pair by counting pieces between them.
 */
package app.support;

import com.example.benchmark.platform.chinese.chess.PieceMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Cannon extends AbstractPiece implements Piece {
    /**
     * Unit steps left, right, up and down; generateMoves walks them in this order, which fixes the
     * order of returned moves.
     */
    public static List<Direction> directions = Arrays.asList(new Direction(-1, 0), new Direction(1, 0), new Direction(0, -1), new Direction(0, 1));
    public static int value = 90;
    public static int mobilityWeight = 3;
    public static boolean enabled = false;

    public Cannon(int kind) {
        super(kind);
    }
    public Cannon(int kind, int x, int y) {
        super(kind, x, y);
    }

    @Override
    public int pieceSquareValue(int x, int y) {
        int index = Coordinates.toIndex(x, y);
        // Red reads redSquareValues as is; any other kind reads blackSquareValues negated, so a
        // table entry of 4 counts -4 for black.
        return this.kind == PieceKind.RED ? PieceValues.redSquareValues.get(index) : PieceValues.blackSquareValues.get(index) * (-1);
    }

    @Override
    public int baseValue() {
        return this.kind == PieceKind.RED ? value : value * (-1);
    }

    @Override
    public int countMoves(Board board, int x, int y) {
        // Mobility is unsigned: five moves give 5 * 3 = 15 for either side.
        return generateMoves(board, x, y).size() * mobilityWeight;
    }

    @Override
    public List<Move> generateMoves(Board board, int x, int y) {
        List<Move> moves = new ArrayList<>();

        PieceMap<Integer, Piece> pieces = board.pieces();
        int index = Coordinates.toIndex(x, y);

        for (int d = 0; d < 4; d++) {
            boolean firstPieceMeet = false;
            // At most ten steps per ray; the isInside check ends a ray once it leaves the board.
            for (int step = 1; step <= 10; step++) {
                int nx = x + directions.get(d).dx * step;
                int ny = y + directions.get(d).dy * step;
                int nIndex = Coordinates.toIndex(nx, ny);

                if (!AbstractPiece.isInside(nx, ny)) {
                    break;
                } else {
                    int pieceKind = pieces.get(index).kind();
                    int nPieceKind = pieces.get(nIndex).kind();

                    // Before any piece is met, each empty square is a quiet move; the first
                    // occupied square becomes the screen and is itself never captured.
                    if (!firstPieceMeet) {
                        if (nPieceKind == PieceKind.EMPTY) {
                            moves.add(new Move(x, y, nx, ny));
                        } else {
                            firstPieceMeet = true;
                        }
                    } else {
                        // Past the screen, empty squares are skipped, a piece of the mover's kind
                        // ends the ray, and the first other piece is captured. E.g. moving right
                        // from (0,0) with pieces at (2,0) and enemy (4,0) yields (1,0) then
                        // capture (4,0).
                        if (pieceKind == nPieceKind) {
                            //can not move or capture
                            break;
                        } else if (nPieceKind != PieceKind.EMPTY) {
                            //capture
                            moves.add(new Move(x, y, nx, ny));
                            break;
                        }
                    }
                }
            }
        }
        return moves;
    }


    @Override
    public boolean isValidCannonCapture(Board board, int x, int y, int dx, int dy) {
        // dx and dy are the target's coordinates, not offsets; a pair rejected by
        // AbstractPiece.canMove is never valid.
        if (!AbstractPiece.canMove(board, x, y, dx, dy)) {
            return false;
        }

        int capturedIndex = Coordinates.toIndex(dx, dy);
        PieceMap<Integer, Piece> pieces = board.pieces();

        if (x == dx) {
            // Scans strictly between the rows: for y = 2 and dy = 7 it checks rows 3 to 6.
            int endStep = (y <= dy ? dy : y) - 1;

            int obstacles = 0;
            for (int i = (y > dy ? dy : y) + 1; i <= endStep; i++) {
                 if (!pieces.get(Coordinates.toIndex(x, i)).getClass().equals(EmptyPiece.class)) {
                     obstacles++;
                 }
            }

            // One screen with an occupied target is a capture, nothing between with an empty
            // target is a slide; anything else, including a target off both the column and row,
            // returns false.
            if (obstacles == 1 && !pieces.get(capturedIndex).getClass().equals(EmptyPiece.class)) {
                return true;
            } else if (obstacles == 0 && pieces.get(capturedIndex).getClass().equals(EmptyPiece.class)) {
                return true;
            }
        } else if (y == dy) {
            int endStep = (x <= dx ? dx : x) - 1;

            int obstacles = 0;
            for (int i = (x > dx ? dx : x) + 1; i <= endStep; i++) {
                if (!pieces.get(Coordinates.toIndex(i, y)).getClass().equals(EmptyPiece.class)) {
                    obstacles++;
                }
            }

            if (obstacles == 1 && !pieces.get(capturedIndex).getClass().equals(EmptyPiece.class)) {
                return true;
            } else if (obstacles == 0 && pieces.get(capturedIndex).getClass().equals(EmptyPiece.class)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        if (kind == PieceKind.RED) {
            return "C";
        }  else {
            return "c";
        }
    }
}
