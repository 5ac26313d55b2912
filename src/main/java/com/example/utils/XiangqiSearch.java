/*
 * Searches a fixed cannons-only opening as a CPU workload. run resets the board, the table, the
 * hash and the node count, places the pieces, then searches depths 1 to DEPTH in turn, so each
 * pass leaves best moves in the table for the next pass to try first. search is negamax
 * alpha-beta: it probes the table, scores leaves with evaluate and lists moves with fill into the
 * buffer kept for its depth. It changes the board only through make and unmake, which keep hash
 * equal to the position's Zobrist key.
 */
package com.example.utils;

import com.example.benchmark.platform.fluxchess.jcpi.models.GenericScore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.support.Board;
import app.support.Cannon;
import app.support.Coordinates;
import app.support.KeyParts;
import app.support.Move;
import app.support.NodeTypes;
import app.support.Piece;
import app.support.PieceKind;
import app.support.PriorityNodeBuffer;

/**
 * Game-tree search on a Chinese-chess board of cannons: iterative-deepening alpha-beta with a transposition table
 * (bounds as GenericScore) and captures tried first (PriorityNodeBuffer). A CPU workload: the work is the nodes
 * visited.
 */
final class XiangqiSearch {
    static final int DEPTH = 4;
    /**
     * Serves as the open ends of the search window and as the starting value of best.
     */
    private static final int INFINITE = 1 << 20;
    /**
     * Holds one random key for each square and piece kind, with kinds used as indexes 0 to 2. The
     * fixed seed makes the keys, and so the table's hits, the same on every run.
     */
    private static final long[][] ZOBRIST = new long[Coordinates.FILES * Coordinates.RANKS][3];
    private static final long BLACK_TO_MOVE;

    static {
        Random random = new Random(90L);
        for (long[] square : ZOBRIST) {
            for (int k = 0; k < square.length; k++) {
                square[k] = random.nextLong();
            }
        }
        // XORed in on every move, so that positions with the same pieces but a different side to
        // move hash apart.
        BLACK_TO_MOVE = random.nextLong();
    }

    private final Board board = new Board();
    private final Map<Long, Entry> table = new HashMap<>();
    /**
     * Keeps one move buffer per depth, indexed 0 to DEPTH, so a child's fill never overwrites the
     * list its parent is still looping over.
     */
    private final List<PriorityNodeBuffer<PriorityNodeBuffer.Node>> lists = new ArrayList<>();
    private long hash;
    long nodes;

    private static final class Entry {
        final int depth;
        final int value;
        /**
         * EXACT when the value fell inside the window, BETA when it reached beta (a lower bound),
         * and ALPHA when it stayed at or below the starting alpha (an upper bound).
         */
        final GenericScore bound;
        final int bestKey;

        Entry(int depth, int value, GenericScore bound, int bestKey) {
            this.depth = depth;
            this.value = value;
            this.bound = bound;
            this.bestKey = bestKey;
        }
    }

    XiangqiSearch() {
        for (int d = 0; d <= DEPTH; d++) {
            lists.add(new PriorityNodeBuffer<>(PriorityNodeBuffer.Node.class));
        }
    }

    /** Searches the opening position (three cannons a side) to DEPTH plies; returns red's score. */
    int run() {
        board.pieces().clear();
        table.clear();
        hash = 0L;
        nodes = 0L;
        // x takes the values 1, 4 and 7, so each side gets three cannons: red on rank 2, black on
        // rank 7.
        for (int x = 1; x <= 7; x += 3) {
            place(new Cannon(PieceKind.RED, x, 2), x, 2);
            place(new Cannon(PieceKind.BLACK, x, 7), x, 7);
        }
        int value = 0;
        // Only the deepest pass's value is returned; the shallower passes fill the table with
        // bounds and best moves.
        for (int depth = 1; depth <= DEPTH; depth++) {
            value = search(depth, -INFINITE, INFINITE, PieceKind.RED);
        }
        return value;
    }

    private void place(Piece piece, int x, int y) {
        int index = Coordinates.toIndex(x, y);
        board.pieces().put(index, piece);
        hash ^= ZOBRIST[index][piece.kind()];
    }

    private int search(int depth, int alpha, int beta, int side) {
        nodes++;
        Entry entry = table.get(hash);
        // An entry from a search at least as deep is reused when it is exact. It is also reused
        // when its bound alone settles the window: a lower bound at or above beta, or an upper
        // bound at or below alpha.
        if (entry != null && entry.depth >= depth) {
            if (entry.bound == GenericScore.EXACT
                    || (entry.bound == GenericScore.BETA && entry.value >= beta)
                    || (entry.bound == GenericScore.ALPHA && entry.value <= alpha)) {
                return entry.value;
            }
        }
        if (depth == 0) {
            return evaluate(side);
        }
        PriorityNodeBuffer<PriorityNodeBuffer.Node> list = lists.get(depth);
        fill(list, side);
        // A side with no moves is scored as the position stands.
        if (list.size == 0) {
            return evaluate(side);
        }
        // The table's best move is tried first, but only if it can still be made here; 0 means
        // there is none.
        int first = entry != null && isLegal(entry.bestKey, side) ? entry.bestKey : 0;
        int best = -INFINITE;
        int bestKey = 0;
        int startAlpha = alpha;
        // i = -1 stands for the remembered move. The loop stops as soon as alpha reaches beta,
        // which is the cutoff.
        for (int i = -1; i < list.size && alpha < beta; i++) {
            int key = i < 0 ? first : list.nodes[i].key;
            // Skips the empty slot when no move is remembered, and skips the list's copy of that
            // move so it is not searched twice.
            if (key == 0 || (i >= 0 && key == first)) {
                continue;
            }
            Piece captured = make(key);
            // The child's score, seen from the other side, is negated, and the window is swapped
            // and negated. RED + BLACK - side gives the other side.
            int value = -search(depth - 1, -beta, -alpha, PieceKind.RED + PieceKind.BLACK - side);
            unmake(key, captured);
            if (value > best) {
                best = value;
                bestKey = key;
            }
            alpha = Math.max(alpha, value);
        }
        // Compares with the alpha the call began with, because alpha may have risen during the
        // loop.
        GenericScore bound = best <= startAlpha ? GenericScore.ALPHA : best >= beta ? GenericScore.BETA : GenericScore.EXACT;
        table.put(hash, new Entry(depth, best, bound, bestKey));
        return best;
    }

    /** Material, squares and mobility, from side's point of view (the pieces' values count red positive). */
    private int evaluate(int side) {
        int value = 0;
        for (Map.Entry<Integer, Piece> e : board.pieces().entrySet()) {
            // A square's index is read back as file = index % FILES and rank = index / FILES.
            int x = e.getKey() % Coordinates.FILES;
            int y = e.getKey() / Coordinates.FILES;
            Piece piece = e.getValue();
            int mobility = piece.countMoves(board, x, y);
            value += piece.baseValue() + piece.pieceSquareValue(x, y) + (piece.kind() == PieceKind.RED ? mobility : -mobility);
        }
        // Negated for black, so a higher value is always better for side.
        return side == PieceKind.RED ? value : -value;
    }

    private void fill(PriorityNodeBuffer<PriorityNodeBuffer.Node> list, int side) {
        // Resets only the count: the buffer's nodes are reused, and only their keys are rewritten.
        list.size = 0;
        for (Map.Entry<Integer, Piece> e : board.pieces().entrySet()) {
            Piece piece = e.getValue();
            if (piece.kind() != side) {
                continue;
            }
            for (Move move : piece.generateMoves(board, e.getKey() % Coordinates.FILES, e.getKey() / Coordinates.FILES)) {
                int to = Coordinates.toIndex(move.nx, move.ny);
                int victim = board.pieces().get(to).kind() == PieceKind.EMPTY ? NodeTypes.NONE : NodeTypes.CANNON;
                // Each key packs from, to, the mover's type and the victim's type, with NONE
                // marking a move that captures nothing.
                list.nodes[list.size++].key = KeyParts.of(e.getKey(), to, NodeTypes.CANNON, victim);
            }
        }
        list.recomputePriorities();
        list.sortByPriority();
    }

    /** A move remembered for this position is tried only while it is still a legal move of side's. */
    private boolean isLegal(int key, int side) {
        if (key == 0) {
            return false;
        }
        int from = KeyParts.from(key);
        int to = KeyParts.to(key);
        Piece piece = board.pieces().get(from);
        return piece.kind() == side && piece.isValidCannonCapture(board, from % Coordinates.FILES, from / Coordinates.FILES,
                to % Coordinates.FILES, to / Coordinates.FILES);
    }

    private Piece make(int key) {
        int from = KeyParts.from(key);
        int to = KeyParts.to(key);
        Piece piece = board.pieces().remove(from);
        Piece captured = board.pieces().put(to, piece);
        // Removes the mover's key on from, adds it on to and flips the side-to-move key. Because
        // XOR undoes itself, unmake applies exactly the same terms.
        hash ^= ZOBRIST[from][piece.kind()] ^ ZOBRIST[to][piece.kind()] ^ BLACK_TO_MOVE;
        if (captured != null) {
            hash ^= ZOBRIST[to][captured.kind()];
        }
        return captured;
    }

    private void unmake(int key, Piece captured) {
        int from = KeyParts.from(key);
        int to = KeyParts.to(key);
        // With no capture, the mover is simply taken off to. Otherwise the captured piece goes
        // back on to, and put returns the mover.
        Piece piece = captured == null ? board.pieces().remove(to) : board.pieces().put(to, captured);
        board.pieces().put(from, piece);
        hash ^= ZOBRIST[from][piece.kind()] ^ ZOBRIST[to][piece.kind()] ^ BLACK_TO_MOVE;
        if (captured != null) {
            hash ^= ZOBRIST[to][captured.kind()];
        }
    }
}
