/*
 * Rejects a reply that is shorter than 6 bytes, lacks the 0x5A head, declares a length other than
 * its size minus 6, or fails the XOR checksum; the type byte is not checked.
 */
package com.PelbeVan.print.wifiprint;

import com.PelbeVan.print.util.HexUtils;

/**
 * 校验打印机回复的数据包(格式见 PacketBuilder), 不合格时抛出异常。
 */
public class PacketVerifier {

    public static void verify(byte[] packet) {
        int n = packet.length;
        if (n < 6 || (packet[0] & 0xFF) != PacketBuilder.HEAD || ((packet[3] & 0xFF) << 8 | packet[4] & 0xFF) != n - 6
                || PacketBuilder.checksum(packet, n - 1) != packet[n - 1]) {
            throw new IllegalArgumentException("数据包错误: " + HexUtils.toHexString(packet, n));
        }
    }
}
