/*
 * Packs four small fields into an int and reads each back by shifting and masking.
 */
package app.support;

/**
 * Packs a move into one int key for PriorityNodeBuffer: from square (bits 0-6), to square (bits 7-13), the moving
 * piece's type (primary, bits 14-17) and the captured piece's type (secondary, bits 18-21; NodeTypes.NONE for a
 * quiet move).
 */
public final class KeyParts {
    private KeyParts() {
    }

    public static int of(int from, int to, int primary, int secondary) {
        // Inputs are not masked, so each must fit its field (0-127 for squares, 0-15 for types) or
        // it spills into the next; of(12, 28, 3, 0) gives 12 + 3584 + 49152 = 52748, and
        // from(52748) is 12.
        return from | (to << 7) | (primary << 14) | (secondary << 18);
    }

    public static int from(int key) {
        return key & 0x7F;
    }

    public static int to(int key) {
        return (key >>> 7) & 0x7F;
    }

    public static int primary(int key) {
        return (key >>> 14) & 0xF;
    }

    public static int secondary(int key) {
        return (key >>> 18) & 0xF;
    }
}
