/*
 * Builds both square-value tables once, when the class loads. The loops add y outer and x inner,
 * so a square's value sits at index y * FILES + x in either list.
 */
package app.support;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Square bonuses by board index, from red's side (rank 0 is red's home rank): central files and ranks past the
 * river are worth more. Black's table is red's seen from the other end of the board.
 */
public final class PieceValues {
    public static final List<Integer> redSquareValues = new ArrayList<>();
    public static final List<Integer> blackSquareValues = new ArrayList<>();

    static {
        for (int y = 0; y < Coordinates.RANKS; y++) {
            for (int x = 0; x < Coordinates.FILES; x++) {
                // The file part peaks at x = 4 and drops by one per file away from it. Ranks 5 and
                // up add 2 per rank past 4. Example: x = 4, y = 6 gives 4 + 2 * 2 = 8; x = 0, y =
                // 3 gives 0.
                redSquareValues.add((4 - Math.abs(x - 4)) + (y >= 5 ? 2 * (y - 4) : 0));
            }
        }
        blackSquareValues.addAll(redSquareValues);
        // Reversing the whole list sends index i to its mirror at the far end, so black's square
        // gets the value red has at the point seen from the other side.
        Collections.reverse(blackSquareValues);
    }

    private PieceValues() {
    }
}
