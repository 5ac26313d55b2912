/*
 * Checks GPU plugin signatures. checkAPK verifies an APK's jar signature entry by entry, takes the
 * certificate that signed its manifest and passes its encoding, as hex, to checkPackage.
 * checkPackage hashes those bytes with SHA-256 and looks the digest up in TRUSTED_CERT_SHA256.
 * Both methods return MATCH (0), MISMATCH (1) or UNREADABLE (-1).
 */
package com.example.utils;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The GPU plugin's signature checks. A plugin passes only when the certificate it is signed with has one of the
 * SHA-256 digests in TRUSTED_CERT_SHA256. The plugin publisher's certificate is not part of this tree, so the
 * list is empty and every plugin is refused.
 */
final class PluginSignature {
    static final String[] TRUSTED_CERT_SHA256 = {};

    static final int MATCH = 0;
    static final int MISMATCH = 1;
    static final int UNREADABLE = -1;

    private PluginSignature() {
    }

    /** signature: the certificate as hex characters (Signature.toCharsString). */
    static int checkPackage(String signature) {
        // Two hex digits make one byte, so a string of odd length cannot be decoded.
        if (signature == null || signature.isEmpty() || signature.length() % 2 != 0) {
            return UNREADABLE;
        }
        byte[] cert = new byte[signature.length() / 2];
        for (int i = 0; i < cert.length; i++) {
            // Character.digit returns -1 for a character that is not a hex digit, and that makes
            // the whole string unreadable. For example, "0aFF" decodes to the bytes 0x0a and 0xff.
            int hi = Character.digit(signature.charAt(2 * i), 16);
            int lo = Character.digit(signature.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return UNREADABLE;
            }
            cert[i] = (byte) (hi << 4 | lo);
        }
        String digest;
        try {
            digest = hex(MessageDigest.getInstance("SHA-256").digest(cert));
        } catch (java.security.NoSuchAlgorithmException e) {
            return UNREADABLE;
        }
        // hex always writes lowercase and this lookup ignores case, so listed digests may use
        // either case.
        for (String trusted : TRUSTED_CERT_SHA256) {
            if (trusted.equalsIgnoreCase(digest)) {
                return MATCH;
            }
        }
        return MISMATCH;
    }

    /**
     * Verifies the APK's jar signature over its manifest entry and every other entry outside META-INF (reading an
     * entry checks it against the signature) and checks the certificate that signed it. An unsigned APK, or one
     * whose signature does not verify, fails.
     */
    static int checkAPK(String path) {
        // Opening with verify set to true makes reading an entry check it against the signature. A
        // digest that does not match throws, and the catch turns that into UNREADABLE.
        try (JarFile jar = new JarFile(path, true)) {
            JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
            if (entry == null) {
                return UNREADABLE;
            }
            byte[] buffer = new byte[8192];
            try (InputStream in = jar.getInputStream(entry)) {
                while (in.read(buffer) > 0) {
                    // reading to the end verifies the entry's digest
                }
            }
            // An entry's certificates are known only after its stream has been read to the end, so
            // this step must follow the read.
            Certificate[] certs = entry.getCertificates();
            if (certs == null || certs.length == 0) {
                return MISMATCH;
            }
            for (Enumeration<JarEntry> all = jar.entries(); all.hasMoreElements(); ) {
                JarEntry other = all.nextElement();
                if (other.isDirectory() || other.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(other)) {
                    while (in.read(buffer) > 0) {
                        // reading to the end verifies the entry's digest
                    }
                }
                Certificate[] otherCerts = other.getCertificates();
                // Every other entry must be signed by the manifest's first certificate. An
                // unsigned entry, or one signed only by another certificate, gives MISMATCH.
                if (otherCerts == null || !Arrays.asList(otherCerts).contains(certs[0])) {
                    return MISMATCH;
                }
            }
            // Only the manifest's first certificate is looked up.
            return checkPackage(hex(certs[0].getEncoded()));
        } catch (Exception e) {
            return UNREADABLE;
        }
    }

    /**
     * Turns each byte into two lowercase hex digits. %02x treats a negative byte as unsigned, so
     * (byte) -1 gives "ff" and 5 gives "05".
     */
    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b));
        }
        return sb.toString();
    }
}
