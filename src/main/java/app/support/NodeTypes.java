/*
 * Decodes a piece type from the low bits of a move-key part.
 */
package app.support;

/**
 * Piece types in a move key. The workload's board holds cannons only.
 */
public final class NodeTypes {
    public static final int NONE = 0;
    public static final int CANNON = 1;

    private NodeTypes() {
    }

    public static int resolve(int part) {
        // Keeps the low three bits: 9 gives 1 (CANNON), while 8 gives 0, which isValid rejects.
        return part & 0x7;
    }

    public static boolean isValid(int part) {
        return resolve(part) != NONE;
    }
}
