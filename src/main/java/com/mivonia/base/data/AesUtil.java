/*
 * Encrypts UTF-8 text to Base64 and decrypts it back with AES, building a new Cipher on every
 * call; both methods throw on any failure.
 */
package com.mivonia.base.data;

import com.mivonia.base.codec.Base64Utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密 (AES/ECB/PKCS5Padding, key 为 16/24/32 字节, 密文为Base64)
 */
public class AesUtil {
    public static String encrypt(String data, String key) throws Exception {
        byte[] out = init(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
        return new String(Base64Utils.encode(out), "US-ASCII");
    }

    public static String decrypt(String data, String key) throws Exception {
        byte[] in = Base64Utils.decode(data.trim().getBytes("US-ASCII"));
        return new String(init(Cipher.DECRYPT_MODE, key).doFinal(in), "UTF-8");
    }

    private static Cipher init(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 bytes are used as the AES key unchanged, so a key that isn't 16, 24 or
        // 32 bytes long makes init throw; 16 ASCII characters give AES-128.
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return cipher;
    }
}
