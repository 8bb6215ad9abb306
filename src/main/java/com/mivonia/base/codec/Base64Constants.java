package com.mivonia.base.codec;

/**
 * Set of Base64 utility constants.
 */
class Base64Constants {
    /**
     * The {@link String} that is composed by the 64 Base64 digits (base64 alphabet).
     */
    static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * The padding character used in Base64.
     */
    static char PAD = '=';


}
