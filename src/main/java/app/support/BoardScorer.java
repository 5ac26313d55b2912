/*
 * Picks a move on a 19-by-19 five-in-a-row board by scoring each empty cell against the stones
 * around it, and separately tests whether a symbol already has five in a line. findBestMove walks
 * the board using the shared static row and col. For each empty cell it calls four scorers, which
 * look out from that cell in all eight directions. Each pattern found writes a number into score
 * and calls updateBest, which keeps the highest value and its cell in bestScore and bestMove. The
 * scorers read no position parameters, so row and col must be set first, and findBestMove resets
 * the scores before each scan.
 */
package app.support;

public class BoardScorer {
    /**
     * Score of the pattern just found at the current cell. Each scorer writes it right before
     * calling updateBest, so it holds only the latest pattern, not a per-cell total. The -99 start
     * is below every value the scorers assign; the lowest is -3.
     */
    public static int score = -99; // temporary variable to store score of single blank space
    /**
     * Highest score seen in the current scan. The strict less-than in updateBest means a tie keeps
     * the first cell reached in row-major order, not the later one.
     */
    public static int bestScore = -99; // current bestScore saved
    /**
     * Row of the cell being scored. findBestMove uses it as its outer loop variable, and every
     * scorer reads it instead of taking a parameter. Two scans running at once would overwrite
     * each other's value.
     */
    public static int row;
    /**
     * Column of the cell being scored, shared the same way as row. It serves as the inner loop
     * variable of findBestMove.
     */
    public static int col;
    /**
     * findBestMove returns this same array object each time and never clears it, so a later scan
     * overwrites an array a caller already holds. A scan that finds no pattern, such as one on an
     * empty board, leaves the previous contents, which are {9,9} on the first call.
     */
    public static int[] bestMove = {9,9}; // just to create an array of correct size, values will get changed to something in the bounds anyways
    /**
     * Edge length used in every bounds check. Boards passed in must be at least size by size, or
     * indexing that passes these checks throws ArrayIndexOutOfBoundsException.
     */
    public static int size = 19;
    
    /**
     * Commits the current cell when score beats bestScore. It compares against the running best
     * rather than a per-cell total, so each cell ranks by its single highest pattern. For example,
     * a cell scoring -2 and then 2 replaces an earlier cell whose best was 1, but a later cell
     * that also reaches 2 does not replace it.
     */
    public static void updateBest() {
        if (bestScore < score) {
            bestMove[0] = row;
            bestMove[1] = col;
            bestScore = score;
        }
    }

    /**
     * Returns true when symbol fills five consecutive cells along any row, column or diagonal.
     * Each cell is tried as the top or leftmost end of a line, and only four directions are
     * needed: down-right, down, right and down-left. For example, five across row 3 from column 2
     * to 6 is found at i=3, j=2 by the horizontal test. Runs longer than five also return true. A
     * cell matches only when it holds the very String object passed as symbol, because == compares
     * references.
     */
    public static boolean isWinningMove(String[][] board, String symbol)
    {
        int i;
        int j;
        // Scan every cell as the start of a line of five
        for (i = 0; i < size; i++) {
            // Each condition tests bounds before reading cells, so && stops before any index past
            // the edge is read. With size 19, a rightward or downward run can start no later than
            // index 14, because i + 4 or j + 4 must stay below 19.
            for (j = 0; j < size; j++) {
                // Checks diagonally down to the right
                if (i + 4 < size && j + 4 < size // If there are enough 5 cells
                    && board[i][j] == symbol
                    && board[i + 1][j + 1] == symbol
                    && board[i + 2][j + 2] == symbol
                    && board[i + 3][j + 3] == symbol
                    && board[i + 4][j + 4] == symbol)
                    return true;

                // Checks vertically
                if (i + 4 < size
                    && (board[i][j] == symbol
                        && board[i + 1][j] == symbol
                        && board[i + 2][j] == symbol
                        && board[i + 3][j] == symbol
                        && board[i + 4][j] == symbol))
                    return true;

                // Checks horizontally
                if (j + 4 < size
                    && (board[i][j] == symbol
                        && board[i][j + 1] == symbol
                        && board[i][j + 2] == symbol
                        && board[i][j + 3] == symbol
                        && board[i][j + 4] == symbol))
                    return true;
                
                // Checks diagonally down to the left
                if (i + 4 < size && j - 4 >= 0
                    && (board[i][j] == symbol
                        && board[i + 1][j - 1] == symbol
                        && board[i + 2][j - 2] == symbol
                        && board[i + 3][j - 3] == symbol
                        && board[i + 4][j - 4] == symbol))
                    return true;
            }
        }
        // Reached only after every start cell has failed in all four directions, which includes a
        // board holding no stones of symbol.
        return false;
    }

    /**
     * Scores the eight cells touching the current cell. Each occupied neighbour gives -2 if it
     * holds symbol and -3 for any other mark, and every hit goes to updateBest in turn. These are
     * the lowest scores, so they decide the move only when no longer pattern touches any empty
     * cell. They still raise bestScore above -99, so any stone with an empty neighbour makes the
     * scan pick some cell.
     */
    public static void scoreAdjacentPair(String[][] board, String symbol) {
        // horizontal double
        if (col+1 < size && board[row][col+1] != null) {
            // The null test in the guard above means the else branch runs only for a mark other
            // than symbol, never for an empty cell.
            if (board[row][col+1] == symbol)
            {
                score = -2;
                updateBest();
            }
            else {
                score = -3;
                updateBest();
            }
        }
        // Left neighbour. The col-1 >= 0 guard stops column 0 from reading index -1.
        if (col-1 >= 0 && board[row][col-1] != null) {
            if (board[row][col-1] == symbol) {
                score = -2;
                updateBest();
            }
            else {
                score = -3;
                updateBest();
            }
        }
        // vertical double
        if (row+1 < size && board[row+1][col] != null) {
            if (board[row+1][col] == symbol) {
                score = -2;
                updateBest();
            }
            else {
                score = -3;
                updateBest();
            }
        }
        if (row-1 >= 0 && board[row-1][col] != null) {
            if (board[row-1][col] == symbol) {
                score = -2;
                updateBest();
            }
            else {
                score = -3;
                updateBest();
            }
        }
        // top left, bottom right
        if (row-1 >= 0 && col-1 >= 0 && board[row-1][col-1] != null) {
            // Up-left neighbour, which exists only when both row and col are at least 1.
            if (board[row-1][col-1] == symbol) {
                score = -2;
                updateBest();
            }
            else {
                score = -3;
                updateBest();
            }
        }
        if (row+1 < size && col+1 < size && board[row+1][col+1] != null) {
            if (board[row+1][col+1] == symbol) {
                score = -2;
                updateBest();
            }
            else {
                score = -3;
                updateBest();
            }
        }
        // top right, bottom left
        if (row-1 >= 0 && col+1 < size && board[row-1][col+1] != null) {
            if (board[row-1][col+1] == symbol) {
                score = -2;
                updateBest();
            }
            else {
                score = -3;
                updateBest();
            }
        }
        // The order of these eight checks never changes the result, because they all score the
        // same row and col and updateBest keeps only the maximum.
        if (row+1 < size && col-1 >= 0 && board[row+1][col-1] != null) {
            if (board[row+1][col-1] == symbol) {
                score = -2;
                updateBest();
            }
            else {
                score = -3;
                updateBest();
            }
        }
    }

    /**
     * Looks for two equal marks in line with the current cell: either the two cells beyond it in
     * one of eight directions, or one cell on each side along four axes. Two of symbol give 0 and
     * two of any other mark give -1. Only those two cells are compared, so whatever lies beyond
     * them does not matter. For example, symbol at (4,6) and (4,7) gives the empty (4,5) a score
     * of 0 from the first test.
     */
    public static void scoreOpenThree(String[][] board, String symbol) {
        // horizontal triple
        if (col+2 < size && board[row][col+1] != null && board[row][col+1] == board[row][col+2] ) {
            // The pair test above passes only when col+1 is non-null. Two empty cells are both
            // null and would otherwise compare equal, so this branch only ever sees real pairs and
            // splits them by owner.
            if (board[row][col+1] == symbol) {
                score = 0;
                updateBest();
            }
            else {
                score = -1;
                updateBest();
            }
        }
        // The same pair test mirrored to the left. The col-2 >= 0 guard keeps it from reading
        // before column 0.
        if (col-2 >= 0 && board[row][col-1] != null && board[row][col-1] == board[row][col-2] ) {
            if (board[row][col-1] == symbol) {
                score = 0;
                updateBest();
            }
            else {
                score = -1;
                updateBest();
            }
        }
        // vertical triple
        if (row+2 < size && board[row+1][col] != null && board[row+1][col] == board[row+2][col] ) {
            // Vertical pairs below the cell, scored the same way.
            if (board[row+1][col] == symbol) {
                score = 0;
                updateBest();
            }
            else {
                score = -1;
                updateBest();
            }
        }
        // Vertical pairs above the cell; the row-2 >= 0 guard keeps this inside the board.
        if (row-2 >= 0 && board[row-1][col] != null && board[row-1][col] == board[row-2][col] ) {
            if (board[row-1][col] == symbol) {
                score = 0;
                updateBest();
            }
            else {
                score = -1;
                updateBest();
            }
        }
        // top left, bottom right
        if (row-2 >= 0 && col-2 >= 0 && board[row-1][col-1] != null && board[row-1][col-1] == board[row-2][col-2] ) {
            // Up-left diagonal pair. Both indexes must stay at least 2 away from the top and left
            // edges.
            if (board[row-1][col-1] == symbol) {
                score = 0;
                updateBest();
            }
            else {
                score = -1;
                updateBest();
            }
        }
        // Down-right diagonal pair.
        if (row+2 < size && col+2 < size && board[row+1][col+1] != null && board[row+1][col+1] == board[row+2][col+2] ) {
            if (board[row+1][col+1] == symbol) {
                score = 0;
                updateBest();
            }
            else {
                score = -1;
                updateBest();
            }
        }
        // top right, bottom left
        if (row-2 >= 0 && col+2 < size && board[row-1][col+1] != null && board[row-1][col+1] == board[row-2][col+2] ) {
            // Up-right diagonal pair, reading row-1,col+1 and row-2,col+2.
            if (board[row-1][col+1] == symbol) {
                score = 0;
                updateBest();
            }
            else {
                score = -1;
                updateBest();
            }
        }
        // Down-left diagonal pair.
        if (row+2 < size && col-2 >= 0 && board[row+1][col-1] != null && board[row+1][col-1] == board[row+2][col-2] ) {
            if (board[row+1][col-1] == symbol) {
                score = 0;
                updateBest();
            }
            else {
                score = -1;
                updateBest();
            }
        }
        // middle open three case
        if (col+1 < size && col-1 >= 0 && board[row][col+1] != null && board[row][col+1] == board[row][col-1] ) {
            // Middle cases put the current cell between its two neighbours on one axis. For
            // example, symbol at (4,4) and (4,6) scores (4,5) 0, so filling a gap inside a three
            // ranks the same as extending a pair from its end.
            if (board[row][col+1] == symbol) {
                score = 0;
                updateBest();
            }
            else {
                score = -1;
                updateBest();
            }
        }
        // Vertical middle case: the cells directly above and below must hold the same mark.
        if (row+1 < size && row-1 >= 0 && board[row+1][col] != null && board[row+1][col] == board[row-1][col] ) {
            if (board[row+1][col] == symbol) {
                score = 0;
                updateBest();
            }
            else {
                score = -1;
                updateBest();
            }
        }
        // Diagonal middle cases reach one step each way, so all four bounds must hold before any
        // cell is read.
        if (row-1 >= 0 && col-1 >= 0 && row+1 < size && col+1 < size && board[row-1][col-1] != null && board[row-1][col-1] == board[row+1][col+1] ) {
            if (board[row-1][col-1] == symbol) {
                score = 0;
                updateBest();
            }
            else {
                score = -1;
                updateBest();
            }
        }
        if (row-1 >= 0 && col+1 < size && row+1 < size && col-1 >= 0 && board[row-1][col+1] != null && board[row-1][col+1] == board[row+1][col-1] ) {
            if (board[row-1][col+1] == symbol) {
                score = 0;
                updateBest();
            }
            else {
                score = -1;
                updateBest();
            }
        }
    }

    /**
     * Looks for three equal marks in line with the current cell: three beyond it in one of eight
     * directions, or two on one side and one on the other. Three of symbol give 2, since a stone
     * here makes four. Three of another mark give 1 only when the cell past the far end of their
     * run is in bounds and empty. A run already closed at that end, or by the board edge, gets
     * nothing from this scorer.
     */
    public static void scoreOpenFour(String[][]board, String symbol) {
        // horizontal case
        if (col+3 < size && board[row][col+1] != null && board[row][col+1] == board[row][col+2] && board[row][col+2] == board[row][col+3]) {
            // The three cells are compared link by link after a non-null test on the first, so all
            // three hold the same mark. For example, another mark at (2,3), (2,4) and (2,5) with
            // (2,6) empty scores (2,2) 1; if (2,6) is occupied, this case scores nothing.
            if (board[row][col+1] == symbol) {
                score = 2;
                updateBest();
            }
            else if (col+4 < size && board[row][col+4] == null) {
                score = 1;
                updateBest();
            }
        }
        // Leftward run. For another mark, the open end that is checked is col-4.
        if (col-3 >= 0 && board[row][col-1] != null && board[row][col-1] == board[row][col-2] && board[row][col-2] == board[row][col-3]) {
            if (board[row][col-1] == symbol) {
                score = 2;
                updateBest();
            }
            else if (col-4 >= 0 && board[row][col-4] == null) {
                score = 1;
                updateBest();
            }
        }
        // checks vertical case
        if (row+3 < size && board[row+1][col] != null && board[row+1][col] == board[row+2][col] && board[row+2][col] == board[row+3][col]) {
            // Vertical run below the cell. For another mark, row+4 must be on the board and empty.
            if (board[row+1][col] == symbol) {
                score = 2;
                updateBest();
            }
            else if (row+4 < size && board[row+4][col] == null) {
                score = 1;
                updateBest();
            }
        }
        // Vertical run above the cell, with the open end at row-4.
        if (row-3 >= 0 && board[row-1][col] != null && board[row-1][col] == board[row-2][col] && board[row-2][col] == board[row-3][col]) {
            if (board[row-1][col] == symbol) {
                score = 2;
                updateBest();
            }
            else if (row-4 >= 0 && board[row-4][col] == null) {
                score = 1;
                updateBest();
            }
        }
        // handles two diagonal directions on top left to bottom right
        if (row-3 >= 0 && col-3 >= 0 && board[row-1][col-1] != null && board[row-1][col-1] == board[row-2][col-2] && board[row-2][col-2] == board[row-3][col-3]) {
            // Up-left diagonal run, with its open end at row-4,col-4.
            if (board[row-1][col-1] == symbol) {
                score = 2;
                updateBest();
            }
            else if (row-4 >= 0 && col-4 >= 0 && board[row-4][col-4] == null) {
                score = 1;
                updateBest();
            }
        }
        // Down-right diagonal run, with its open end at row+4,col+4.
        if (row+3 < size && col+3 < size && board[row+1][col+1] != null && board[row+1][col+1] == board[row+2][col+2] && board[row+2][col+2] == board[row+3][col+3]) {
            if (board[row+1][col+1] == symbol) {
                score = 2;
                updateBest();
            }
            else if (row+4 < size && col+4 < size && board[row+4][col+4] == null) {
                score = 1;
                updateBest();
            }
        }
        // handles the two diagonal directions on top right to bottom left
        if (row-3 >= 0 && col+3 < size && board[row-1][col+1] != null && board[row-1][col+1] == board[row-2][col+2] && board[row-2][col+2] == board[row-3][col+3]) {
            // Up-right diagonal run, with its open end at row-4,col+4.
            if (board[row-1][col+1] == symbol) {
                score = 2;
                updateBest();
            }
            else if (row-4 >= 0 && col+4 < size && board[row-4][col+4] == null) {
                score = 1;
                updateBest();
            }
        }
        // Down-left diagonal run, with its open end at row+4,col-4.
        if (row+3 < size && col-3 >= 0 && board[row+1][col-1] != null && board[row+1][col-1] == board[row+2][col-2] && board[row+2][col-2] == board[row+3][col-3]) {
            if (board[row+1][col-1] == symbol) {
                score = 2;
                updateBest();
            }
            else if (row+4 < size && col-4 >= 0 && board[row+4][col-4] == null) {
                score = 1;
                updateBest();
            }
        }
        // handles the middle gaps
        if (col+2 < size && col-1 >= 0 && board[row][col+1] != null && board[row][col+1] == board[row][col+2] && board[row][col+1] == board[row][col-1]) {
            // Split cases: two marks at col+1 and col+2 plus one at col-1. For another mark, the
            // open-end test looks only past the pair, at col+3, and never past the single cell on
            // the other side.
            if (board[row][col+1] == symbol) {
                score = 2;
                updateBest();
            }
            else if (col+3 < size && board[row][col+3] == null) {
                score = 1;
                updateBest();
            }
        }
        // Mirror split: a pair at col-1 and col-2 plus one at col+1, with the open end at col-3.
        if (col-2 >= 0 && col+1 < size && board[row][col-1] != null && board[row][col-1] == board[row][col-2] && board[row][col-1] == board[row][col+1]) {
            if (board[row][col-1] == symbol) {
                score = 2;
                updateBest();
            }
            else if (col-3 >= 0 && board[row][col-3] == null) {
                score = 1;
                updateBest();
            }
        }
        // Vertical split: a pair below plus one above, with the open end at row+3.
        if (row+2 < size && row-1 >= 0 && board[row+1][col] != null && board[row+1][col] == board[row+2][col] && board[row+1][col] == board[row-1][col]) {
            if (board[row+1][col] == symbol) {
                score = 2;
                updateBest();
            }
            else if (row+3 < size && board[row+3][col] == null) {
                score = 1;
                updateBest();
            }
        }
        // Vertical split: a pair above plus one below, with the open end at row-3.
        if (row-2 >= 0 && row+1 < size && board[row-1][col] != null && board[row-1][col] == board[row-2][col] && board[row-1][col] == board[row+1][col]) {
            if (board[row-1][col] == symbol) {
                score = 2;
                updateBest();
            }
            else if (row-3 >= 0 && board[row-3][col] == null) {
                score = 1;
                updateBest();
            }
        }
        // Diagonal split: a pair up-left plus one down-right. The open-end test at row-3,col-3
        // carries its own bounds checks.
        if (row-2 >= 0 && col-2 >=0 && row+1 < size && col+1 < size && board[row-1][col-1] != null && board[row-1][col-1] == board[row-2][col-2] && board[row-1][col-1] == board[row+1][col+1]) {
            if (board[row-1][col-1] == symbol) {
                score = 2;
                updateBest();
            }
            else if (col-3 >= 0 && row-3 >= 0 && board[row-3][col-3] == null) {
                score = 1;
                updateBest();
            }
        }
        // Diagonal split: a pair down-right plus one up-left, with the open end at row+3,col+3.
        if (row+2 < size && col+2 < size && row-1 >= 0 && col-1 >= 0 && board[row+1][col+1] != null && board[row+1][col+1] == board[row+2][col+2] && board[row+1][col+1] == board[row-1][col-1]) {
            if (board[row+1][col+1] == symbol) {
                score = 2;
                updateBest();
            }
            else if (col+3 < size && row+3 < size && board[row+3][col+3] == null) {
                score = 1;
                updateBest();
            }
        }
        // Anti-diagonal split: a pair up-right plus one down-left, with the open end at
        // row-3,col+3.
        if (row-2 >= 0 && col+2 < size && row+1 < size && col-1 >= 0 && board[row-1][col+1] != null && board[row-1][col+1] == board[row-2][col+2] && board[row-1][col+1] == board[row+1][col-1]) {
            if (board[row-1][col+1] == symbol) {
                score = 2;
                updateBest();
            }
            else if (col+3 < size && row-3 >= 0 && board[row-3][col+3] == null) {
                score = 1;
                updateBest();
            }
        }
        // Anti-diagonal split: a pair down-left plus one up-right, with the open end at
        // row+3,col-3.
        if (row+2 < size && col-2 >= 0 && row-1 >= 0 && col+1 < size && board[row+1][col-1] != null && board[row+1][col-1] == board[row+2][col-2] && board[row+1][col-1] == board[row-1][col+1]) {
            if (board[row+1][col-1] == symbol) {
                score = 2;
                updateBest();
            }
            else if (col-3 >= 0 && row+3 < size && board[row+3][col-3] == null) {
                score = 1;
                updateBest();
            }
        }
    }

    /**
     * Looks for four equal marks that the current cell would join into five: four beyond it in one
     * direction, three on one side and one on the other, or two on each side. Four of symbol give
     * 4, and no scorer gives more, so finishing the symbol's own five beats every other pattern.
     * Four of another mark give 3, which ranks the cell that completes their five above all
     * remaining patterns. No open-end check is needed, since this one cell settles the five.
     */
    public static void scoreFour(String[][]board, String symbol) {
        // horizontal case
        if (col+4 < size && board[row][col+1] != null && board[row][col+1] == board[row][col+2] && board[row][col+2] == board[row][col+3] && board[row][col+3] == board[row][col+4]) {
            // For example, symbol at (7,8) through (7,11) with (7,7) empty: col+4 is 11, which is
            // below 19, and all four cells match, so (7,7) scores 4.
            if (board[row][col+1] == symbol) {
                score = 4;
                updateBest();
            }
            else {
                score = 3;
                updateBest();
            }
        }
        // Leftward four, reading col-1 to col-4.
        if (col-4 >= 0 && board[row][col-1] != null && board[row][col-1] == board[row][col-2] && board[row][col-2] == board[row][col-3] && board[row][col-3] == board[row][col-4]) {
            if (board[row][col-1] == symbol) {
                score = 4;
                updateBest();
            }
            else {
                score = 3;
                updateBest();
            }
        }
        // checks vertical case
        if (row+4 < size && board[row+1][col] != null && board[row+1][col] == board[row+2][col] && board[row+2][col] == board[row+3][col] && board[row+3][col] == board[row+4][col]) {
            // Vertical four below the cell.
            if (board[row+1][col] == symbol) {
                score = 4;
                updateBest();
            }
            else {
                score = 3;
                updateBest();
            }
        }
        if (row-4 >= 0 && board[row-1][col] != null && board[row-1][col] == board[row-2][col] && board[row-2][col] == board[row-3][col] && board[row-3][col] == board[row-4][col]) {
            // Vertical four above the cell.
            if (board[row-1][col] == symbol) {
                score = 4;
                updateBest();
            }
            else {
                score = 3;
                updateBest();
            }
        }
        // handles two diagonal directions on top left to bottom right
        if (row-4 >= 0 && col-4 >= 0 && board[row-1][col-1] != null && board[row-1][col-1] == board[row-2][col-2] && board[row-2][col-2] == board[row-3][col-3] && board[row-3][col-3] == board[row-4][col-4]) {
            // Up-left diagonal four.
            if (board[row-1][col-1] == symbol) {
                score = 4;
                updateBest();
            }
            else {
                score = 3;
                updateBest();
            }
        }
        if (row+4 < size && col+4 < size && board[row+1][col+1] != null && board[row+1][col+1] == board[row+2][col+2] && board[row+2][col+2] == board[row+3][col+3] && board[row+3][col+3] == board[row+4][col+4]) {
            // Down-right diagonal four.
            if (board[row+1][col+1] == symbol) {
                score = 4;
                updateBest();
            }
            else {
                score = 3;
                updateBest();
            }
        }
        // handles the two diagonal directions on top right to bottom left
        if (row-4 >= 0 && col+4 < size && board[row-1][col+1] != null && board[row-1][col+1] == board[row-2][col+2] && board[row-2][col+2] == board[row-3][col+3] && board[row-3][col+3] == board[row-4][col+4]) {
            // Up-right diagonal four.
            if (board[row-1][col+1] == symbol) {
                score = 4;
                updateBest();
            }
            else {
                score = 3;
                updateBest();
            }
        }
        if (row+4 < size && col-4 >= 0 && board[row+1][col-1] != null && board[row+1][col-1] == board[row+2][col-2] && board[row+2][col-2] == board[row+3][col-3] && board[row+3][col-3] == board[row+4][col-4]) {
            // Down-left diagonal four.
            if (board[row+1][col-1] == symbol) {
                score = 4;
                updateBest();
            }
            else {
                score = 3;
                updateBest();
            }
        }
        // handles the middle gaps
        if (col+3 < size && col-1 >= 0 && board[row][col-1] != null && board[row][col-1] == board[row][col+1] && board[row][col-1] == board[row][col+2] && board[row][col-1] == board[row][col+3]) {
            // Three-plus-one split: one mark at col-1 and three at col+1 to col+3, which makes the
            // current cell the second of five.
            if (board[row][col-1] == symbol) {
                score = 4;
                updateBest();
            }
            else {
                score = 3;
                updateBest();
            }
        }
        // Mirror split: three at col-1 to col-3 and one at col+1.
        if (col-3 >= 0 && col+1 < size && board[row][col-1] != null && board[row][col-1] == board[row][col-2] && board[row][col-1] == board[row][col-3] && board[row][col-1] == board[row][col+1]) {
            if (board[row][col-1] == symbol) {
                score = 4;
                updateBest();
            }
            else {
                score = 3;
                updateBest();
            }
        }
        // Vertical split: three below at row+1 to row+3 and one above at row-1.
        if (row+3 < size && row-1 >= 0 && board[row+1][col] != null && board[row+1][col] == board[row+2][col] && board[row+1][col] == board[row+3][col] && board[row+1][col] == board[row-1][col]) {
            if (board[row+1][col] == symbol) {
                score = 4;
                updateBest();
            }
            else {
                score = 3;
                updateBest();
            }
        }
        // Vertical split: three above and one below.
        if (row-3 >= 0 && row+1 < size && board[row-1][col] != null && board[row-1][col] == board[row-2][col] && board[row-1][col] == board[row-3][col] && board[row-1][col] == board[row+1][col]) {
            if (board[row-1][col] == symbol) {
                score = 4;
                updateBest();
            }
            else {
                score = 3;
                updateBest();
            }
        }
        // Diagonal split: three up-left and one down-right.
        if (row-3 >= 0 && col-3 >= 0 && row+1 < size && col+1 < size && board[row-1][col-1] != null && board[row-1][col-1] == board[row-2][col-2] && board[row-1][col-1] == board[row-3][col-3] && board[row-1][col-1] == board[row+1][col+1]) {
            if (board[row-1][col-1] == symbol) {
                score = 4;
                updateBest();
            }
            else {
                score = 3;
                updateBest();
            }
        }
        // Diagonal split: three down-right and one up-left.
        if (row+3 < size && col+3 < size && col-1 >= 0 && row-1 >= 0 && board[row+1][col+1] != null && board[row+1][col+1] == board[row+2][col+2] && board[row+1][col+1] == board[row+3][col+3] && board[row+1][col+1] == board[row-1][col-1]) {
            if (board[row+1][col+1] == symbol) {
                score = 4;
                updateBest();
            }
            else {
                score = 3;
                updateBest();
            }
        }
        // Anti-diagonal split: three up-right and one down-left.
        if (row-3 >= 0 && col+3 < size && row+1 < size && col-1 >= 0 && board[row-1][col+1] != null && board[row-1][col+1] == board[row-2][col+2] && board[row-1][col+1] == board[row-3][col+3] && board[row-1][col+1] == board[row+1][col-1]) {
            if (board[row-1][col+1] == symbol) {
                score = 4;
                updateBest();
            }
            else {
                score = 3;
                updateBest();
            }
        }
        // Anti-diagonal split: three down-left and one up-right.
        if (row+3 < size && col-3 >= 0 && row-1 >= 0 && col+1 < size && board[row+1][col-1] != null && board[row+1][col-1] == board[row+2][col-2] && board[row+1][col-1] == board[row+3][col-3] && board[row+1][col-1] == board[row-1][col+1]) {
            if (board[row+1][col-1] == symbol) {
                score = 4;
                updateBest();
            }
            else {
                score = 3;
                updateBest();
            }
        }
        // handles the gaps in between extra cases
        if (col+2 < size && col-2 >= 0 && board[row][col-1] != null && board[row][col-1] == board[row][col+1] && board[row][col-1] == board[row][col+2] && board[row][col-1] == board[row][col-2]) {
            // Two-plus-two splits put the current cell in the middle of five, for example (5,3),
            // (5,4), (5,6) and (5,7) around (5,5). Each axis needs only one such case, because the
            // pattern is symmetric.
            if (board[row][col-1] == symbol) {
                score = 4;
                updateBest();
            }
            else {
                score = 3;
                updateBest();
            }
        }
        // Vertical two-plus-two: two cells above and two below.
        if (row+2 < size && row-2 >= 0 && board[row+1][col] != null && board[row+1][col] == board[row+2][col] && board[row+1][col] == board[row-2][col] && board[row+1][col] == board[row-1][col]) {
            if (board[row+1][col] == symbol) {
                score = 4;
                updateBest();
            }
            else {
                score = 3;
                updateBest();
            }
        }
        // Diagonal two-plus-two along the up-left to down-right line.
        if (row-2 >= 0 && col-2 >= 0 && row+2 < size && col+2 < size && board[row-1][col-1] != null && board[row-1][col-1] == board[row-2][col-2] && board[row-1][col-1] == board[row+2][col+2] && board[row-1][col-1] == board[row+1][col+1]) {
            if (board[row-1][col-1] == symbol) {
                score = 4;
                updateBest();
            }
            else {
                score = 3;
                updateBest();
            }
        }
        // Two-plus-two along the up-right to down-left line.
        if (row-2 >= 0 && col+2 < size && col-2 >= 0 && row+2 < size && board[row-1][col+1] != null && board[row-1][col+1] == board[row-2][col+2] && board[row-1][col+1] == board[row+2][col-2] && board[row-1][col+1] == board[row+1][col-1]) {
            if (board[row-1][col+1] == symbol) {
                score = 4;
                updateBest();
            }
            else {
                score = 3;
                updateBest();
            }
        }
    }

    /**
     * Sets per-direction flags for two layouts past the current cell: one empty cell followed by
     * two of symbol, or two empty cells followed by two of symbol. It then gives 4 for certain
     * horizontal combinations of those flags. Unlike the other scorers, it tests only symbol and
     * never another mark. Gaps must be truly empty, since they are checked with == null.
     */
    public static void scoreGapPatterns(String[][] board, String symbol) {
        // Every flag starts false, so a direction that would run off the board counts as absent.
        boolean hasHorizontalRight = false;
        boolean hasHorizontalLeft = false;
        boolean hasHorizontalGapRight = false;
        boolean hasHoriontalGapLeft = false;
        boolean hasVerticalUp = false;
        boolean hasVerticalDown = false;
        boolean hasVerticalGapUp = false;
        boolean hasVerticalGapDown = false;
        boolean hasDiagonalUpLeft = false;
        boolean hasDiagonalUpRight = false;
        boolean hasDiagonalDownLeft = false;
        boolean hasDiagonalDownRight = false;
        boolean hasDiagonalGapUpLeft = false;
        boolean hasDiagonalGapUpRight = false;
        boolean hasDiagonalGapDownLeft = false;
        boolean hasDiagonalGapDownRight = false;
        // check horizontal directions
        if (col+3 < size && board[row][col+1] == null && board[row][col+2] == symbol && board[row][col+3] == symbol) {
            // Set for empty, symbol, symbol to the right, for example col+1 empty with col+2 and
            // col+3 holding symbol.
            hasHorizontalRight = true;
        }
        if (col-3 >= 0 && board[row][col-1] == null && board[row][col-2] == symbol && board[row][col-3] == symbol) {
            hasHorizontalLeft = true;
        }
        // checks horizontal gap directions
        if (col+4 < size && board[row][col+1] == null && board[row][col+2] == null && board[row][col+3] == symbol && board[row][col+4] == symbol) {
            // Two-gap form to the right: col+1 and col+2 empty, then symbol at col+3 and col+4. It
            // needs col+4 < size.
            hasHorizontalGapRight = true;
        }
        if (col-4 >= 0 && board[row][col-1] == null && board[row][col-2] == null && board[row][col-3] == symbol && board[row][col-4] == symbol) {
            hasHoriontalGapLeft = true;
        }
        // check vertical directions
        if (row+3 < size && board[row+1][col] == null && board[row+2][col] == symbol && board[row+3][col] == symbol) {
            // Vertical flags use the same layout along rows. This one reads higher row indexes.
            hasVerticalDown = true;
        }
        if (row-3 >= 0 && board[row-1][col] == null && board[row-2][col] == symbol && board[row-3][col] == symbol) {
            hasVerticalUp = true;
        }
        // check vertical gap directions
        if (row+4 < size && board[row+1][col] == null && board[row+2][col] == null && board[row+3][col] == symbol && board[row+4][col] == symbol) {
            hasVerticalGapDown = true;
        }
        if (row-4 >= 0 && board[row-1][col] == null && board[row-2][col] == null && board[row-3][col] == symbol && board[row-4][col] == symbol) {
            hasVerticalGapUp = true;
        }
        // checks diagonal upper left
        if (row+3 < size && col+3 < size && board[row+1][col+1] == null && board[row+2][col+2] == symbol && board[row+3][col+3] == symbol) {
            // Set from the cells down and to the right of the current one.
            hasDiagonalDownRight = true;
        }
        if (row-3 >= 0 && col-3 >= 0 && board[row-1][col-1] == null && board[row-2][col-2] == symbol && board[row-3][col-3] == symbol) {
            // Set from the cells up and to the left.
            hasDiagonalUpLeft = true;
        }
        // check diagonal gap upleft
        if (row+4 < size && col+4 < size && board[row+1][col+1] == null && board[row+2][col+2] == null && board[row+3][col+3] == symbol && board[row+4][col+4] == symbol) {
            hasDiagonalGapDownRight = true;
        }
        if (row-4 >= 0 && col-4 >= 0 && board[row-1][col-1] == null && board[row-2][col-2] == null && board[row-3][col-3] == symbol && board[row-4][col-4] == symbol) {
            hasDiagonalGapUpLeft = true;
        }
        // checks diagonal upper right
        if (row-3 >= 0 && col+3 < size && board[row-1][col+1] == null && board[row-2][col+2] == symbol && board[row-3][col+3] == symbol) {
            // Set from the cells up and to the right.
            hasDiagonalUpRight = true;
        }
        if (row+3 < size && col-3 >= 0 && board[row+1][col-1] == null && board[row+2][col-2] == symbol && board[row+3][col-3] == symbol) {
            hasDiagonalDownLeft = true;
        }
        // check diagonal gap upright
        if (row-4 >= 0 && col+4 < size && board[row-1][col+1] == null && board[row-2][col+2] == null && board[row-3][col+3] == symbol && board[row-4][col+4] == symbol) {
            // This flag is set from the cells up and to the right, reading row-1,col+1 onward.
            hasDiagonalGapDownLeft = true;
        }
        if (row+4 < size && col-4 >= 0 && board[row+1][col-1] == null && board[row+2][col-2] == null && board[row+3][col-3] == symbol && board[row+4][col-4] == symbol) {
            // This flag is set from the cells down and to the left, reading row+1,col-1 onward.
            hasDiagonalGapUpRight = true;
        }
        // checks the gap combo cases
        if (col+3 < size && col-3 > 0) {
            // Matches the row layout X X _ here _ X X. The first combination that matches scores 4
            // and returns, so the later checks do not run.
            if ((hasHorizontalRight && hasHorizontalLeft)) {
                score = 4;
                updateBest();
                return;
            }
        }
        if (col+3 < size) {
            if ((hasHorizontalRight && hasHorizontalGapRight)) {
                score = 4;
                updateBest();
                return;
            }
        }
        // Pairs the one-gap run on the right with the two-gap run on the left, giving X X _ _ here
        // _ X X along the row.
        if (col+3 < size && col-4 > 0) {
            if ((hasHorizontalRight && hasHoriontalGapLeft)) {
                score = 4;
                updateBest();
                return;
            }
        }
    }

    /**
     * Scans the board row by row, runs the four scorers on each empty cell, and returns the shared
     * bestMove array holding the highest-scoring cell. Stones count only when they are the same
     * String object as symbol. Because only null cells are scored, a cell found in this scan is
     * never occupied.
     */
    public static int[] findBestMove(String[][] board, String symbol)
    {
        // Both values are reset so an earlier scan's best cannot outrank this one. bestMove is not
        // reset and changes only when a pattern is found.
        score = -99; 
        bestScore = -99; 
        // Scan every cell of the board, scoring the empty ones
        for (row = 0; row < size; row++) {
            // These loops assign the static row and col that the scorers read. When the scan ends,
            // both equal size.
            for (col = 0; col < size; col++) {
                // If no empty cell matches any pattern, bestMove keeps whatever an earlier scan
                // left there.
                if (board[row][col] == null) {
                    // The order of these four calls does not affect the result, because all of
                    // them score the same row and col and updateBest keeps only the maximum.
                    scoreAdjacentPair(board, symbol);
                    scoreOpenThree(board, symbol);
                    scoreOpenFour(board, symbol);
                    scoreFour(board, symbol);
                }
            }
        }

        // return the best move
        return bestMove;
    }
}
