/*
 * Converts between bytes and hex text nibble by nibble, high nibble first.
 */
package app.support;

/**
 * Hex text of bytes and back (lower case, two digits a byte).
 */
public class HexUtils {

    /**
     * Null gives null.
     */
    public static String encode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The masks drop the sign bits that a shifted byte carries, so -1 (0xFF) gives "ff"
            // rather than an invalid digit.
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    /**
     * Throws IllegalArgumentException for text that is not an even run of hex digits.
     */
    public static byte[] decode(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            // Upper- and lower-case digits both parse; for example "A3" gives high 10 and low 3,
            // stored as the signed byte -93.
            bytes[i] = (byte) (high << 4 | low);
        }
        return bytes;
    }
}
