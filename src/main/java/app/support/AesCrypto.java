/*
 * Encrypts and decrypts data with AES in CBC mode without padding, using a key built from a
 * password string. The password entry points choose the key source by API level. On Android N (API
 * 24) and later, deriveKey is asked for 32 bytes; below that, generateKeyFromSeed seeds a SHA1PRNG
 * with the password bytes and draws a 128-bit key. Either way the key goes to the byte-key encrypt
 * or decrypt, which both use an all-zero IV one block long, so the two must pair up to round-trip.
 * The string variants convert text with the platform default charset and turn ciphertext into text
 * with HexUtils.
 */
package app.support;

import android.annotation.TargetApi;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    public static final String TAG = "AESUtils";
    /**
     * 密钥算法
     */
    public static final String ALGORITHM = "AES";

    /**
     * CBC模式，不填充
     */
    public static final String TRANSFORMATION = "AES/CBC/NoPadding";

    /**
     * 伪随机数算法
     */
    public static final String PRNG_ALGORITHM = "SHA1PRNG";

    /**
     * 密钥长度
     */
    public static final int KEY_SIZE = 128; // 128位密钥 = 16 bytes Key

    /**
     * 解密
     *
     * @param password 解密密钥
     * @param content  待解密内容
     * @return byte[]  解密数据
     * @brief 解密的过程：
     * <ol>
     * <li>判断系统API，生成解密密钥</li>
     * <li>使用Cipher解密</li>
     * </ol>
     */
    public static byte[] decrypt(String password, byte[] content) throws Exception {
        byte[] decrypted;
        // The branch decides only how the key is made, 32 bytes from deriveKey or 16 bytes from
        // the seeded generator; content goes to the byte-key decrypt unchanged either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            decrypted = decrypt(deriveKey(password, 32).getEncoded(), content);
        } else {
            decrypted = decrypt(generateKeyFromSeed(password.getBytes()), content);
        }
        return decrypted;
    }

    /**
     * 解密
     *
     * @param key     解密密钥
     * @param content 待解密内容
     * @return byte[] 解密数据
     */
    public static byte[] decrypt(byte[] key, byte[] content) throws Exception {
        //还原密钥
        SecretKeySpec skeySpec = new SecretKeySpec(key, ALGORITHM);

        //用密钥和一组算法元素对数据解密
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV is getBlockSize() zero bytes, 16 for AES, the same array encrypt builds, which is
        // why a ciphertext from encrypt decrypts here with the same key. The key given to skeySpec
        // must be 16, 24 or 32 bytes, or init throws InvalidKeyException.
        IvParameterSpec IV = new IvParameterSpec(new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, IV);

        // NoPadding means content length must be a multiple of 16, or doFinal throws
        // IllegalBlockSizeException. Nothing is stripped afterwards, so the result is exactly as
        // long as content: 32 bytes in, 32 bytes out.
        return cipher.doFinal(content);
    }

    /**
     * decryptFromBase64
     *
     * @param password 解密密钥
     * @param content  待解密内容（编码后的字符串）
     * @return 解密数据
     */
    public static String decryptFromBase64(String password, String content) throws Exception {
        byte[] decrypted;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // HexUtils.decode turns the text back into ciphertext bytes, reversing the
            // HexUtils.encode step in encryptToBase64.
            decrypted = decrypt(deriveKey(password, 32).getEncoded(), HexUtils.decode(content));
        } else {
            decrypted = decrypt(generateKeyFromSeed(password.getBytes()), HexUtils.decode(content));
        }
        // Decoding uses the platform default charset, matching content.getBytes() in
        // encryptToBase64. Any bytes the caller added to reach a multiple of 16 stay in the
        // returned string.
        return new String(decrypted);
    }

    /**
     * 生成不同长度密钥
     *
     * @param counter      种子密钥
     * @param sizeInBytes  密钥字节数
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static SecretKey deriveKey(String counter, int sizeInBytes) {
        // US_ASCII replaces each non-ASCII character with the charset's replacement byte before
        // derivation; every caller in this class asks for 32 bytes.
        byte[] passwordBytes = counter.getBytes(StandardCharsets.US_ASCII);
        return new SecretKeySpec(KeyDeriver.derive(passwordBytes, sizeInBytes), ALGORITHM);
    }

    /**
     * 加密
     *
     * @param password 加密密码
     * @param content  待加密内容
     * @return byte[]  加密数据
     * @brief 加密的过程：
     * <ol>
     * <li>判断系统API，生成加密密钥</li>
     * <li>使用Cipher加密</li>
     * </ol>
     */
    public static byte[] encrypt(String password, String content) throws Exception {
        byte[] encrypted;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // content.getBytes() uses the default charset, and the encoded length must be a
            // multiple of 16. For example, "abc" gives 3 bytes and doFinal throws, while a
            // 16-character ASCII string gives 16 bytes of ciphertext.
            encrypted = encrypt(deriveKey(password, 32).getEncoded(), content.getBytes());
        } else {
            encrypted = encrypt(generateKeyFromSeed(password.getBytes()), content.getBytes());
        }

        return encrypted;
    }

    /**
     * 加密
     *
     * @param key     加密密钥
     * @param content 待加密内容
     * @return byte[] 加密数据
     */
    public static byte[] encrypt(byte[] key, byte[] content) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, ALGORITHM);

        //“算法/模式/填充” 如“AES/CBC/NoPadding”
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Same all-zero 16-byte IV as decrypt; changing it on one side alone breaks decryption of
        // existing data.
        IvParameterSpec IV = new IvParameterSpec(new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, IV);

        // With NoPadding the ciphertext has exactly the plaintext's length.
        return cipher.doFinal(content);
    }

    /**
     * encryptToBase64
     *
     * @param password 加密密码
     * @param content  待加密内容
     * @return 编码后的加密数据
     */
    public static String encryptToBase64(String password, String content) throws Exception {
        byte[] encrypt;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            encrypt = encrypt(deriveKey(password, 32).getEncoded(), content.getBytes());
        } else {
            encrypt = encrypt(generateKeyFromSeed(password.getBytes()), content.getBytes());
        }

        // The ciphertext goes out as HexUtils.encode text; decryptFromBase64 expects exactly this
        // form.
        return HexUtils.encode(encrypt);
    }

    /**
     * 生成特定种子密钥
     *
     * @param seed 种子密钥
     * @return byte[] 加密密钥
     */
    public static byte[] generateKeyFromSeed(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance(ALGORITHM);

        SecureRandom sr;
        // JELLY_BEAN_MR1 is API 17. Below it, the SHA1PRNG is requested from the provider named
        // "Crypto" explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            sr = SecureRandom.getInstance(PRNG_ALGORITHM);
        } else {
            sr = SecureRandom.getInstance(PRNG_ALGORITHM, "Crypto");
        }

        // 固定种子，使同一密码得到相同的密钥
        sr.setSeed(seed);

        // init comes after setSeed because generateKey draws its key bytes from sr. KEY_SIZE of
        // 128 bits yields a 16-byte key.
        kgen.init(KEY_SIZE, sr);
        SecretKey skey = kgen.generateKey();

        // These raw 16 bytes become the AES key for the byte-key encrypt or decrypt.
        return skey.getEncoded();
    }
}
