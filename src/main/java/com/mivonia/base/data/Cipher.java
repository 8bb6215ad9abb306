/*
 * Encrypts and decrypts UTF-8 text with DES, using the key string held by the instance, and
 * produces and reads Base64. Every call builds a new javax.crypto.Cipher, and any failure is
 * rethrown as an unchecked IllegalStateException with the cause attached.
 */
package com.mivonia.base.data;

import com.mivonia.base.codec.Base64Utils;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密 (DES/ECB/PKCS5Padding, 密文为Base64)
 */
public class Cipher {
    private static final String ALGORITHM = "DES/ECB/PKCS5Padding";
    private final String key;

    public Cipher(String key) {
        this.key = key;
    }

    public String encrypt(String text) {
        try {
            byte[] data = init(javax.crypto.Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
            return new String(Base64Utils.encode(data), "US-ASCII");
        } catch (Exception e) {
            throw new IllegalStateException("DES encrypt failed", e);
        }
    }

    public String decrypt(String text) {
        try {
            byte[] data = Base64Utils.decode(text.trim().getBytes("US-ASCII"));
            return new String(init(javax.crypto.Cipher.DECRYPT_MODE).doFinal(data), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException("DES decrypt failed", e);
        }
    }

    /**
     * This class has the same simple name as javax.crypto.Cipher, so the JCE class is always
     * written fully qualified here.
     */
    private javax.crypto.Cipher init(int mode) throws Exception {
        // DESKeySpec uses only the first 8 bytes of the key; a key shorter than 8 UTF-8 bytes
        // throws, and callers see it as IllegalStateException.
        DESKeySpec spec = new DESKeySpec(key.getBytes("UTF-8"));
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(ALGORITHM);
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
        return cipher;
    }
}
