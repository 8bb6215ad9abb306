// Stand-in for the Gprinter SDK's ESC/POS command builder (com.gprinter.command.EscCommand): each call appends the
// ESC/POS bytes of one command; getCommand() returns everything queued so far.
package com.gprinter.command;

import android.graphics.Bitmap;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscCommand {
    private static final Charset TEXT_CHARSET = Charset.forName("GB18030");

    public enum ENABLE {
        OFF(0), ON(1);
        final int value;

        ENABLE(int value) {
            this.value = value;
        }
    }

    public enum FONT {
        /**
         * Only FONTA is offered in this stub, unlike the Gprinter SDK, whose FONT also has FONTB.
         */
        FONTA(0);
        final int value;

        FONT(int value) {
            this.value = value;
        }
    }

    public enum JUSTIFICATION {
        LEFT(0), CENTER(1), RIGHT(2);
        final int value;

        JUSTIFICATION(int value) {
            this.value = value;
        }
    }

    public enum HRI_POSITION {
        /**
         * Only BELOW is offered in this stub, unlike the Gprinter SDK, whose HRI_POSITION also has
         * NO_PRINT, ABOVE and ABOVE_AND_BELOW.
         */
        BELOW(2);
        final int value;

        HRI_POSITION(int value) {
            this.value = value;
        }
    }

    private final Vector<Byte> command = new Vector<Byte>();

    private void add(int... bytes) {
        for (int b : bytes) command.add((byte) b);
    }

    private void add(byte[] bytes) {
        for (byte b : bytes) command.add(b);
    }

    public Vector<Byte> getCommand() {
        return command;
    }

    /** ESC @ */
    public void addInitializePrinter() {
        add(0x1B, 0x40);
    }

    /** Text in GB18030, the code page of Chinese ESC/POS printers. */
    public void addText(String text) {
        add(text.getBytes(TEXT_CHARSET));
    }

    public void addUserCommand(byte[] bytes) {
        add(bytes);
    }

    /** LF: print the buffer and feed one line. */
    public void addPrintAndLineFeed() {
        add(0x0A);
    }

    /** ESC a n */
    public void addSelectJustification(JUSTIFICATION justification) {
        add(0x1B, 0x61, justification.value);
    }

    /** ESC ! n: bit 0 font B, bit 3 emphasized, bit 4 double height, bit 5 double width, bit 7 underline. */
    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth,
            ENABLE underline) {
        int n = font.value | emphasized.value << 3 | doubleHeight.value << 4 | doubleWidth.value << 5
                | underline.value << 7;
        add(0x1B, 0x21, n);
    }

    /** ESC $ nL nH: absolute horizontal position in dots. */
    public void addSetAbsolutePrintPosition(short position) {
        add(0x1B, 0x24, position & 0xFF, (position >> 8) & 0xFF);
    }

    /** GS H n */
    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
        add(0x1D, 0x48, position.value);
    }

    /** GS h n: barcode height in dots. */
    public void addSetBarcodeHeight(byte height) {
        add(0x1D, 0x68, height & 0xFF);
    }

    /**
     * Barcode data for addCODE128: code set C ("{C", one char per digit pair) for an even run of at least four
     * digits, else code set B ("{B", '{' written as "{{").
     */
    public String genCode128(String content) {
        StringBuilder sb = new StringBuilder();
        if (content.length() >= 4 && content.length() % 2 == 0 && content.matches("[0-9]+")) {
            sb.append("{C");
            for (int i = 0; i < content.length(); i += 2)
                sb.append((char) Integer.parseInt(content.substring(i, i + 2)));
        } else {
            sb.append("{B");
            for (char c : content.toCharArray()) {
                if (c == '{') sb.append('{');
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** GS k 73 n d1..dn: CODE128 with the code-set prefix that genCode128 made. */
    public void addCODE128(String data) {
        add(0x1D, 0x6B, 73, data.length());
        for (char c : data.toCharArray()) add(c & 0xFF);
    }

    /**
     * GS v 0 m xL xH yL yH d...: the bitmap as a raster of nWidth dots (scaled if it differs), a dot being printed
     * where the pixel (composited on white) is darker than mid-grey; nMode is m (0 normal, 1 double width,
     * 2 double height, 3 quadruple).
     */
    public void addRastBitImage(Bitmap bitmap, int nWidth, int nMode) {
        if (bitmap == null) return;
        if (bitmap.getWidth() != nWidth) {
            int h = Math.max(1, bitmap.getHeight() * nWidth / bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(bitmap, nWidth, h, true);
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight(), rowBytes = (w + 7) / 8;
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        add(0x1D, 0x76, 0x30, nMode & 0xFF, rowBytes & 0xFF, (rowBytes >> 8) & 0xFF, h & 0xFF, (h >> 8) & 0xFF);
        for (int y = 0; y < h; y++) {
            for (int xb = 0; xb < rowBytes; xb++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xb * 8 + bit;
                    if (x < w && GpUtils.gray(pixels[y * w + x]) < 128) b |= 0x80 >> bit;
                }
                add(b);
            }
        }
    }
}
