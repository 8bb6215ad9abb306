/*
 * Frames the phone's messages for printer activation and reads the printer number from a reply.
 * Every outgoing message goes through packet(), which adds the fixed head and type bytes, the
 * control code, a two-byte length and a trailing XOR checksum. The ByteBuf methods only wrap those
 * arrays for Netty. PacketVerifier reuses packet's layout and checksum(), so a change to the frame
 * affects both sending and checking.
 */
package com.PelbeVan.print.wifiprint;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 打印机激活的数据包: 包类型 0x5A, 命令类型 0x01, 控制码, 数据长度(2字节, 高位在前), 数据, 校验(之前各字节的异或)。
 * 手机发出 0xA0 查询编号, 0xA2 WIFI及云服务器配置, 0xA4 激活; 打印机回复 0xA1 编号, 0xA3 确认配置, 0xA5 激活成功。
 */
public class PacketBuilder {
    public static final int HEAD = 0x5A, TYPE_ACTIVATE = 0x01;
    public static final int QUERY = 0xA0, CONFIG = 0xA2, ACTIVATE = 0xA4;

    /** 查询打印机编号 */
    public byte[] buildInfoRequest() {
        return packet(QUERY, new byte[0]);
    }

    public ByteBuf buildHandshake() {
        return Unpooled.wrappedBuffer(buildInfoRequest());
    }

    /** 0xA1 的数据(控制码之后): 打印机编号 */
    public String parse(ByteBuf in) {
        // Expects the reader index at the two-byte length that follows the control code; the
        // length is read unsigned, so 01 00 means a 256-byte number.
        byte[] number = new byte[in.readUnsignedShort()];
        in.readBytes(number);
        return new String(number, StandardCharsets.UTF_8);
    }

    /** 店铺WIFI名、密码, 云服务器IP、名称(各以1字节长度开头), 端口(2字节) */
    public ByteBuf buildWifiConfig(String ssid, String password, String serverIp, String serverName, int serverPort) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String field : new String[]{ssid, password, serverIp, serverName}) {
            byte[] bytes = (field == null ? "" : field).getBytes(StandardCharsets.UTF_8);
            // write(int) keeps only the low 8 bits, so each field must be at most 255 UTF-8 bytes;
            // a null field is sent as length 0 with no bytes.
            out.write(bytes.length);
            out.write(bytes, 0, bytes.length);
        }
        // Port in two bytes, high first: 8080 (0x1F90) is sent as 1F 90.
        out.write(serverPort >> 8);
        out.write(serverPort);
        return Unpooled.wrappedBuffer(packet(CONFIG, out.toByteArray()));
    }

    /** 激活 (回复打印机的 0xA3) */
    public byte[] buildActivateCommand() {
        return packet(ACTIVATE, new byte[0]);
    }

    public ByteBuf buildAck() {
        return Unpooled.wrappedBuffer(buildActivateCommand());
    }

    static byte[] packet(int code, byte[] data) {
        // Six fixed bytes surround the data, so an empty request is 5A 01 A0 00 00 FB, where FB is
        // 5A ^ 01 ^ A0 ^ 00 ^ 00.
        byte[] packet = new byte[data.length + 6];
        packet[0] = (byte) HEAD;
        packet[1] = TYPE_ACTIVATE;
        packet[2] = (byte) code;
        packet[3] = (byte) (data.length >> 8);
        packet[4] = (byte) data.length;
        System.arraycopy(data, 0, packet, 5, data.length);
        packet[packet.length - 1] = checksum(packet, packet.length - 1);
        return packet;
    }

    static byte checksum(byte[] bytes, int len) {
        byte sum = 0;
        for (int i = 0; i < len; i++) {
            sum ^= bytes[i];
        }
        return sum;
    }
}
