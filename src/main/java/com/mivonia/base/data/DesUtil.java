/*
 * Adds nothing to Cipher: the constructor only passes the key up.
 */
package com.mivonia.base.data;

/**
 * DES加解密，同 {@link Cipher}
 */
public class DesUtil extends Cipher {
    public DesUtil(String key) {
        super(key);
    }
}
