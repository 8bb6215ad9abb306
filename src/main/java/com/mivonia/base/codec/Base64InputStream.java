/*
 * Decodes Base64 text from a wrapped stream one byte at a time. read hands out bytes from a small
 * decoded buffer, and once that buffer is drained it calls fillBuffer. fillBuffer pulls the next
 * four-character group from the source and turns it into up to three bytes. The eof flag, set at
 * end of input or after a padded group, stops further refills, and any malformed group raises an
 * IOException instead of returning data.
 */
package com.mivonia.base.codec;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides streaming Base64 decoding.
 *
 */
public class Base64InputStream extends InputStream {

    /**
     * Set once the source is exhausted or a padded final group has been decoded; after that, read
     * returns -1 as soon as the buffer is drained.
     */
    private boolean eof = false;
    private InputStream source;
    /**
     * Decoded bytes of the current group as values 0..255, length 0 to 3; null before the first
     * read and after end of stream.
     */
    private int[] buffer;
    private int bufferPos = 0;

    /**
     * Creates a new Base64InputStream that wraps the given input stream.
     *
     * @param source the stream to Base64 decode
     */
    public Base64InputStream(InputStream source) {
        this.source = source;
    }


    /**
     * Reads the next decoded byte from the stream.
     *
     * @throws IOException on I/O errors when reading from wrapped stream or an invalid Base64
     *                     stream was found
     */
    @Override
    public int read() throws IOException {
        // Refill when nothing has been decoded yet or every byte of the last group has been handed
        // out.
        if (buffer == null || bufferPos == buffer.length) {
            if (eof)
                return -1;
            fillBuffer();
            // An empty buffer means fillBuffer met a clean end of input between groups; resetting
            // to null sends later calls to the eof check without touching the source.
            if (buffer.length == 0) {
                buffer = null;
                return -1;
            }
            bufferPos = 0;
        }

        // Values are already masked to 0..255, so a decoded 0xFF byte is returned as 255 and never
        // collides with the -1 end marker.
        return buffer[bufferPos++];
    }

    /**
     * Fills the internal decoded bytes buffer reading from the source stream.
     *
     * @throws IOException on I/O errors when reading from source stream or an invalid Base64 stream
     *                     was found
     */
    private void fillBuffer() throws IOException {
        int c;
        int padCount = 0;
        char[] chars = new char[4];
        int charsRead = 0;
        int base64Chunk = 0;

        // Reads the next 4 Base64 characters (the Base64 alphabet and the pad char '='),
        // skipping line breaks; any other character makes the stream invalid.
        while (true) {
            c = source.read();
            // End of input is valid only on a group boundary: "QUJD" followed by end yields an
            // empty buffer, while "QUJ" followed by end fails.
            if (c == -1) {
                if (charsRead != 0)
                    throw new IOException("Bad base64 stream");

                eof = true;
                buffer = new int[0];
                return;
            }

            if (Base64Constants.ALPHABET.indexOf((char) c) != -1 ||
                ((char) c) == Base64Constants.PAD)
                chars[charsRead++] = (char) c;
            else if ((((char) c) != '\r') && (((char) c) != '\n'))
                 throw new IOException("Bad base64 stream");

            if (charsRead == 4)
                break;
        }

        // Check for invalid pad schema like, for example, "T=A="
        for (int i=0 ; i < charsRead ; i++) {
            // After the first pad, any data character in the group is rejected, so "T=A=" fails
            // while "TQ==" passes; padCount here only records that a pad was seen and is
            // recomputed below.
            if (chars[i] != Base64Constants.PAD) {
                if (padCount != 0)
                    throw new IOException("Bad base64 stream");
                continue;
            }
            if (padCount == 0)
                padCount = 1;
        }

        // A padded block must be the last one of the stream
        if (chars[3] == Base64Constants.PAD) {
            int rest;
            // Only CR and LF may follow a padded group; anything else, including another group,
            // makes the stream invalid.
            while ((rest = source.read()) == '\r' || rest == '\n')
                ;
            if (rest != -1)
                throw new IOException("Bad base64 stream");
            eof = true;
            // The pad count sets the output length: "TQ==" gives 1 byte and "TWE=" gives 2.
            padCount = chars[2] == Base64Constants.PAD ? 2 : 1;
        } else
            padCount = 0;

        // Calculate a 24-bits long integer that indicates the numeric values of the
        // 4 Base64 valid chars (pad chars have no effect)
        for (int i=0 ; i < 4 ; i++) {
            if (chars[i] == Base64Constants.PAD)
                continue;
            // Each character's alphabet index lands in its six-bit slot, e.g. 'T' (index 19) at
            // i=0 is shifted left 18 bits; pad slots stay zero.
            base64Chunk |= Base64Constants.ALPHABET.indexOf(chars[i]) << ((3 - i) * 6);
        }

        // For "TQ==" the chunk is 19<<18 | 16<<12 = 0x4D0000, so the one-byte buffer receives
        // (0x4D0000 >>> 16) & 0xFF = 0x4D.
        buffer = new int[3 - padCount];
        for (int i=0 ; i < buffer.length ; i++)
            buffer[i] = (base64Chunk >>> (8*(2-i))) & 0xFF;
    }

    /**
     * Closes de current input stream, releaseing any resources open (even if Java GC will do
     * it automatically, it is safer to explicitly free the resources).
     *
     * @throws IOException on I/O errors closing the wrapped input stream
     */
    @Override
    public void close() throws IOException {
        source.close();
    }
}
