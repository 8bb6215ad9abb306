/*
 * Offers Base64 conversions over strings, byte arrays, streams and files, all funnelled into the
 * two stream methods. Encoding copies input through a Base64OutputStream and then calls
 * encodeBlock to flush the padded last group, while decoding copies from a Base64InputStream. The
 * string methods convert text to bytes and back around the array methods. The array methods wrap
 * in-memory streams and turn any IOException, including malformed Base64, into a RuntimeException.
 * The file methods open both files and always close them, ignoring close failures.
 */
package com.mivonia.base.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Provides Base64 encoding and decoding.
 */
public class Base64Utils {

    /**
     * Encodes a normal string (with no explicit character encoding) into a Base64 string.
     *
     * @param str string to be Base64 encoded; the default JVM character encoding is used
     *            to interpret the string; the resulting Base64 string is an ASCII {@link
     *            String}
     *
     * @return the Base64 form of the input
     *
     * @throws RuntimeException when ASCII charset is not supported
     */
    public static String encodeString(String str)
                               throws RuntimeException
    {
        // Text becomes bytes through the platform default charset; the encoded output holds only
        // alphabet and pad characters, so reading it back as ASCII loses nothing.
        byte[] bytes   = encode(str.getBytes());
        String asciiStr;

        try {
            asciiStr   = new String(bytes, "ASCII");
        } catch (UnsupportedEncodingException e) {
            // A missing ASCII charset is reported as an unchecked exception, so callers need no
            // checked handling.
            throw new RuntimeException("ASCII is not supported!", e);
        }

        return asciiStr;
    }

    /**
     * Encodes a string, read with the given character encoding, into a Base64 string.
     *
     * @param str string to be Base64 encoded
     * @param encoding the {@link String} charset encoding of the string
     *
     * @return the Base64 form of the input
     *
     * @throws RuntimeException when ASCII charset is not supported or when the given {@link
     *                          String} charset is not supported
     */
    public static String encodeString(String str, String encoding)
                               throws RuntimeException
    {
        byte[] strBytes;
        byte[] bytes;
        String asciiStr;

        try {
            // An unknown charset name fails here, before any encoding work, as a RuntimeException
            // wrapping the UnsupportedEncodingException.
            strBytes = str.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Unsupported charset: " + encoding, e);
        }

        // No line limit is used, so the result is one unbroken line; for example, "Man" as UTF-8
        // becomes "TWFu".
        bytes   = encode(strBytes);
        try {
            asciiStr   = new String(bytes, "ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("ASCII is not supported!", e);
        }

        return asciiStr;
    }

    /**
     * Decodes a Base64 string to a normal string (with the normal JVM character encoding).
     *
     * @param str Base64 string to be Base64 decoded
     *
     * @return normal string decoded from the input Base64 string using the JVM character encoding
     *         to instantiate the normal string
     *
     * @throws RuntimeException if ASCII charset is not supported or the Base64 string is invalid
     */
    public static String decodeString(String str)
                               throws RuntimeException
    {
        byte[] asciiBytes;
        byte[] strBytes;
        String outStr;

        try {
            // Base64 text is ASCII, so each character becomes one byte for the decoder; characters
            // outside ASCII are replaced during conversion and then rejected by the decoder as
            // invalid.
            asciiBytes = str.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("ASCII is not supported!", e);
        }

        // Malformed input such as "TQ=A" throws here as a RuntimeException from decode, not as an
        // IOException.
        strBytes   = decode(asciiBytes);
        // Decoded bytes are read with the platform default charset, which matches
        // encodeString(String) only when both sides share that default.
        outStr     = new String(strBytes);

        return outStr;
    }

    /**
     * Decodes a Base64 string to a normal string using the given character encoding.
     *
     * @param str Base64 string to be Base64 decoded
     * @param encoding the charset encoding that will be used to instantiate the normal string
     *
     * @return normal string decoded from the input Base64 string using the given charset encoding
     *         to instantiate the string
     *
     * @throws RuntimeException if ASCII charset is not supported or if the Base64 string is
     *                          invalid of if the given {@link String} charset is not supported
     */
    public static String decodeString(String str, String encoding)
                               throws RuntimeException
    {
        byte[] asciiBytes;
        byte[] strBytes;
        String outStr;

        try {
            asciiBytes = str.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("ASCII is not supported!", e);
        }

        strBytes   = decode(asciiBytes);
        try {
            // The charset is applied after decoding, so invalid Base64 is reported before an
            // unknown charset name.
            outStr     = new String(strBytes, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Unsupported charset: " + encoding, e);
        }

        return outStr;
    }

    /**
     * Optimized function for encoding binary data without transfer encoding and not using a line
     * length limit.
     *
     * @param binaryData byte[] to be Base64 encoded
     *
     * @return byte[] with the Base64 encoded stream
     *
     * @throws RuntimeException when an unexpected I/O exception happens. This usually represents a
     *                          bug in the implementation.
     */
    public static byte[] encode(byte[] binaryData)
                         throws RuntimeException
    {
        // A line length of zero disables line breaking in Base64OutputStream.
        return encode(binaryData, 0);
    }

    /**
     * Optimized function for encoding binary data without transfer encoding and using the given
     * line length limit.
     *
     * @param binaryData byte[] to be Base64 encoded
     * @param lineLength if zero, no line length limit will be used
     *
     * @return byte[] with the Base64 encoded stream
     *
     * @throws RuntimeException when an unexpected I/O exception happens. This usually represents a
     *                          bug in the implementation.
     */
    public static byte[] encode(byte[] binaryData, int lineLength)
                         throws RuntimeException
    {
        ByteArrayInputStream in = new ByteArrayInputStream(binaryData);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            // Both ends are in memory, so an IOException here signals a failure inside the
            // encoding path itself.
            encode(in, out, lineLength);
        } catch (IOException e) {
            throw new RuntimeException("Unexpected I/O error", e);
        } finally {
            // Closing these in-memory streams leaves their data in place, so toByteArray below
            // still returns the full output.
            try {in.close();} catch (Throwable e) {}
            try {out.close();} catch (Throwable e) {}
        }

        // With lineLength 76 and 60 input bytes, the 80 output characters come out as 76, then
        // CRLF, then 4.
        return out.toByteArray();
    }

    /**
     * Optimized method for decoding a Base64 array.
     *
     * @param binaryData byte[] to be Base64 decoded
     *
     * @return byte[] with the decoded bytes
     *
     * @throws RuntimeException when an unexpected I/O exception happens. This usually represents a
     *                          bug in the implementation.
     */
    public static byte[] decode(byte[] binaryData)
                         throws RuntimeException
    {
        ByteArrayInputStream in  = new ByteArrayInputStream(binaryData);
        ByteArrayOutputStream out;

        out = new ByteArrayOutputStream();

        try {
            // Malformed Base64 raises an IOException from Base64InputStream, which reaches the
            // caller as a RuntimeException with the message "Unexpected I/O error".
            decode(in, out);
        } catch (IOException e) {
            throw new RuntimeException("Unexpected I/O error", e);
        } finally {
            try {in.close();} catch (Throwable e) {}
            try {out.close();} catch (Throwable e) {}
        }

        return out.toByteArray();
    }

    /**
     * Optimized method for Base64 encoding an input stream without using a line wrap.
     *
     * @param in the input stream to Base64 encode
     * @param out the output stream to which the Base64 encoded data will be streamed into
     *
     * @throws IOException on I/O errors when reading from the input or writing to the output stream
     */
    public static void encode(InputStream in, OutputStream out)
                       throws IOException
    {
        encode(in, out, 0);
    }

    /**
     * Optimized method for Base64 encoding an input stream using a maximum line length.
     *
     * @param in the input stream to Base64 encode
     * @param out the output stream to which the Base64 encoded data will be streamed into
     * @param lineLength if zero, no line length limit will be used
     *
     * @throws IOException on I/O errors when reading from the input or writing to the output stream
     */
    public static void encode(InputStream in, OutputStream out, int lineLength)
                       throws IOException
    {
        Base64OutputStream encodeOut;

        // encodeOut is never closed, so the caller's output stream stays open; the caller owns
        // closing it.
        encodeOut = new Base64OutputStream(out, lineLength);
        copy(in, encodeOut);
        // Without this call a final one- or two-byte group would be lost, e.g. 4 input bytes would
        // produce only the four characters for the first three.
        encodeOut.encodeBlock();
    }

    /**
     * Optimized method for Base64 decoding an input stream.
     *
     * @param in the input stream to decode
     * @param out the output stream to which the decoded data will be streamed into
     *
     * @throws IOException on I/O errors when reading from the input or writing to the output stream
     */
    public static void decode(InputStream in, OutputStream out)
                       throws IOException
    {
        // The decoder wraps the caller's stream, and neither stream is closed here.
        copy(new Base64InputStream(in), out);
    }

    /**
     * Optimized encoding of a file using the given line length limit.
     *
     * @param in file to Base64 encode
     * @param out file to Base64 encoded data into
     * @param lineLength if zero, no line length limit will be used
     *
     * @throws IOException on I/O errors when accessing the input or writing to the output file
     */
    public static void encodeFile(File in, File out, int lineLength)
                           throws IOException
    {
        InputStream in_stream = null;
        OutputStream out_stream = null;

        try {
            in_stream = new java.io.FileInputStream(in);
            // If opening the output file fails, the input stream already opened is still closed in
            // finally.
            out_stream = new java.io.FileOutputStream(out);
            encode(in_stream, out_stream, lineLength);
        }
        finally
        {
            // Close failures are ignored, so an exception from the encode step, if any, is the one
            // that propagates.
            if (out_stream != null)
                try {out_stream.close();} catch (Throwable e) {}
            if (in_stream != null)
                try {in_stream.close();} catch (Throwable e) {}
        }
    }

    /**
     * Optimized encoding of a file without using a line length limit.
     *
     * @param in file to Base64 encode
     * @param out file to Base64 encoded data into
     *
     * @throws IOException on I/O errors when accessing the input or writing to the output file
     */
    public static void encodeFile(File in, File out)
                           throws IOException
    {
        InputStream in_stream = null;
        OutputStream out_stream = null;

        try {
            in_stream = new java.io.FileInputStream(in);
            out_stream = new java.io.FileOutputStream(out);
            // Same as the three-argument overload with no line limit.
            encode(in_stream, out_stream);
        }
        finally
        {
            if (out_stream != null)
                try {out_stream.close();} catch (Throwable e) {}
            if (in_stream != null)
                try {in_stream.close();} catch (Throwable e) {}
        }
    }

    /**
     * Optimized decoding of a file.
     *
     * @param in file to Base64 decode
     * @param out file to decoded data into
     *
     * @throws IOException on I/O errors when accessing the input or writing to the output file
     */
    public static void decodeFile(File in, File out)
                           throws IOException
    {
        InputStream in_stream = null;
        OutputStream out_stream = null;

        try {
            in_stream = new java.io.FileInputStream(in);
            out_stream = new java.io.FileOutputStream(out);
            // A malformed Base64 file raises an IOException here, and both files are still closed.
            decode(in_stream, out_stream);
        }
        finally
        {
            if (out_stream != null)
                try {out_stream.close();} catch (Throwable e) {}
            if (in_stream != null)
                try {in_stream.close();} catch (Throwable e) {}
        }
    }

    /**
     * Optimized byte blocks copy.
     *
     * @throws IOException on I/O errors when reading from the input or writing to the output stream
     */
    private static void copy(InputStream in, OutputStream out)
                      throws IOException
    {
        int        bytesRead;
        // For a Base64InputStream, the inherited bulk read calls read() per byte, so each chunk
        // holds up to 1024 decoded bytes.
        byte[]    block = new byte[1024];

        while (true) {
            bytesRead = in.read(block);
            if (bytesRead == -1)
                break;
            // Only the bytes actually read are written, so a short final chunk keeps its true
            // length.
            out.write(block, 0, bytesRead);
        }
    }
}
