/*
 * Encodes bytes written to it as Base64 on a wrapped stream. write packs up to three bytes into a
 * 24-bit buffer, and when three are held encodeBlock emits four alphabet characters and resets. A
 * trailing one- or two-byte group is emitted with pad characters only when encodeBlock is called
 * again, which close does before closing the wrapped stream. lineLength counts emitted characters
 * so that CRLF can be inserted between groups.
 */
package com.mivonia.base.codec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides streaming Base64 encoding.
 */
public class Base64OutputStream extends OutputStream {

    private OutputStream out = null;
    /**
     * Pending bytes: the first in bits 16..23, the second in 8..15, the third in 0..7.
     */
    private int buffer = 0;
    private int bufferCount = 0;
    /**
     * Characters written on the current output line; always a multiple of 4.
     */
    private int lineLength = 0;
    private int maxLineLength = 0;

    /**
     * Creates a new instance of a {@link Base64OutputStream} using the specified line
     * length limit.
     *
     * @param out the destination <code>OutputStream</code>
     * @param maxLineLength the maximum length of an encoded stream output line <code>0</code> means
     *                      that no line length limit must be enforced
     */
    public Base64OutputStream(OutputStream out, int maxLineLength) {
        this.out = out;
        this.maxLineLength = maxLineLength;
    }

    /**
     * Creates a new instance of a {@link Base64OutputStream} using the default Base64
     * line length limit of 76 characters.
     *
     * @param out the destination <code>OutputStream</code>
     */
    public Base64OutputStream(OutputStream out) {
        this(out, 76);
    }

    @Override
    public void write(int b) throws IOException {

        // b = b & 0xFF (truncate bytes to 0 <= b < 256), placed at bits 16, 8, 0 of the buffer
        this.buffer |= (b & 0xFF) << (16 - 8*(bufferCount++));

        // The group is emitted as soon as it is full, so the buffer never holds more than three
        // bytes.
        if (this.bufferCount == 3)
            this.encodeBlock();
    }

    @Override
    public void close() throws IOException {
        // Emits a pending partial group with padding; with nothing pending, encodeBlock writes
        // nothing.
        this.encodeBlock();
        this.out.close();
    }

    /**
     * Converts the current buffer bytes ({@link #buffer}) count indicated by {@link #bufferCount}
     * from a base-256 numeric value to a base-64 numeric value and then writes it to the
     * destination {@link OutputStream} using Base64 scheme.
     *
     * @throws IOException
     */
    protected void encodeBlock() throws IOException {

        // Check if there is any bytes left to be encoded
        if (bufferCount > 0) {

            // The break is written before a group and only when the line is exactly full, so a
            // limit that is not a multiple of 4 never breaks lines; with 76, a break precedes the
            // 20th group.
            if (maxLineLength > 0 && this.lineLength == maxLineLength) {
                out.write("\r\n".getBytes());
                lineLength = 0;
            }

            // Each 6 bits of the 24-bits buffer are an index into the Base64 alphabet;
            // missing bytes are replaced by the pad char
            char     mshb = Base64Constants.ALPHABET.charAt(buffer << 8 >>> 26);
            char     mdb  = Base64Constants.ALPHABET.charAt(buffer << 14 >>> 26);
            // A lone byte gives two characters and two pads, e.g. 0x4D yields "TQ==".
            char     ldb  = bufferCount < 2 ? Base64Constants.PAD
                                            : Base64Constants.ALPHABET.charAt(buffer << 20 >>> 26);
            char     lsb  = bufferCount < 3 ? Base64Constants.PAD
                                            : Base64Constants.ALPHABET.charAt(buffer << 26 >>> 26);

            out.write(mshb);
            out.write(mdb);
            out.write(ldb);
            out.write(lsb);

            lineLength += 4;
            // Zeroing both fields lets write OR fresh bytes into clean bits for the next group.
            this.bufferCount = 0;
            this.buffer = 0;
        }
    }
}
