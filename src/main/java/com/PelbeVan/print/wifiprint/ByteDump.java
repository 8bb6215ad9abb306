/*
 * Writes the whole byte array as hex text to the debug log under the tag "netty".
 */
package com.PelbeVan.print.wifiprint;

import com.PelbeVan.print.util.HexUtils;
import com.mivonia.base.core.Logger;

/**
 * 以十六进制记录收到的数据。
 */
public class ByteDump {

    public static void print(byte[] bytes) {
        Logger.debug("netty", HexUtils.toHexString(bytes, bytes.length));
    }
}
