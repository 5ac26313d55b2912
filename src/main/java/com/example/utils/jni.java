package com.example.utils;

/**
 * The app's own engine behind its "native" calls, written in Java: the request/response cipher and the benchmark
 * tests. Each member does the work its callers ask of it.
 */
public class jni {
    /**
     * The request cipher of the app's protocol: AES-256 (AesCrypto, CBC, zero IV) under a key derived from key,
     * over the UTF-8 text padded with zero bytes to whole blocks, written as hex. "" when it fails.
     */
    public static String a(String text, String key) {
        try {
            byte[] plain = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            byte[] padded = java.util.Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
            return app.support.HexUtils.encode(app.support.AesCrypto.encrypt(app.support.AesCrypto.deriveKey(key, 32).getEncoded(), padded));
        } catch (Exception e) {
            return "";
        }
    }

    /** The response cipher, the inverse of a: "" when text is no cipher text under key. */
    public static String b(String text, String key) {
        try {
            byte[] plain = app.support.AesCrypto.decrypt(app.support.AesCrypto.deriveKey(key, 32).getEncoded(), app.support.HexUtils.decode(text));
            int length = plain.length;
            while (length > 0 && plain[length - 1] == 0) {
                length--;
            }
            return new String(plain, 0, length, java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** The request cipher under the name the stress report uses. */
    public static String encrypt(String text, String key) {
        return a(text, key);
    }

}
