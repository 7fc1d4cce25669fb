// Stand-in for the ESC/POS command builder of the gprinter SDK (com.gprinter), which no reachable
// registry serves. It builds real ESC/POS bytes in getCommand(): ESC @ (initialize), text in
// GB18030, LF (print and line feed), GS V 0 (cut), ESC p (cash-drawer pulse) and GS v 0 raster
// images, 1 bit a dot, dark where the pixel (over white) is darker than mid-grey.
package com.gprinter.command;

import android.graphics.Bitmap;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscCommand {
    private static final Charset TEXT_CHARSET = Charset.forName("GB18030");
    /** Rows in one GS v 0 block: a tall image is sent as several blocks. */
    private static final int RASTER_BAND_ROWS = 256;

    private final Vector<Byte> command = new Vector<>();

    public Vector<Byte> getCommand() {
        return command;
    }

    /** ESC @ */
    public void addInitializePrinter() {
        add(0x1B, 0x40);
    }

    public void addText(String text) {
        for (byte b : text.getBytes(TEXT_CHARSET)) {
            command.add(b);
        }
    }

    /** LF */
    public void addPrintAndLineFeed() {
        add(0x0A);
    }

    /** GS V 0: full cut. */
    public void addCutPaper() {
        add(0x1D, 0x56, 0x00);
    }

    /** ESC p m t1 t2: pulse on drawer pin m, on for t1 x 2 ms and off for t2 x 2 ms. */
    public void addGeneratePlus(LabelCommand.FOOT foot, byte t1, byte t2) {
        add(0x1B, 0x70, foot.getValue());
        command.add(t1);
        command.add(t2);
    }

    /** The bitmap scaled to nWidth dots wide (keeping its aspect), as GS v 0 raster blocks. */
    public void drawImage(Bitmap bitmap, int nWidth) {
        Bitmap image = bitmap;
        if (nWidth > 0 && nWidth != bitmap.getWidth()) {
            int height = Math.max(1, Math.round(bitmap.getHeight() * (float) nWidth / bitmap.getWidth()));
            image = Bitmap.createScaledBitmap(bitmap, nWidth, height, true);
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int bytesPerRow = (width + 7) / 8;
        int[] row = new int[width];
        for (int top = 0; top < height; top += RASTER_BAND_ROWS) {
            int rows = Math.min(RASTER_BAND_ROWS, height - top);
            add(0x1D, 0x76, 0x30, 0x00,
                    bytesPerRow & 0xFF, (bytesPerRow >> 8) & 0xFF,
                    rows & 0xFF, (rows >> 8) & 0xFF);
            for (int y = top; y < top + rows; y++) {
                image.getPixels(row, 0, width, 0, y, width, 1);
                for (int bx = 0; bx < bytesPerRow; bx++) {
                    int b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int x = bx * 8 + bit;
                        if (x < width && isDark(row[x])) {
                            b |= 0x80 >> bit;
                        }
                    }
                    command.add((byte) b);
                }
            }
        }
    }

    private static boolean isDark(int argb) {
        int a = (argb >>> 24) & 0xFF;
        // composite over white paper
        int r = 255 - a * (255 - ((argb >> 16) & 0xFF)) / 255;
        int g = 255 - a * (255 - ((argb >> 8) & 0xFF)) / 255;
        int b = 255 - a * (255 - (argb & 0xFF)) / 255;
        return (299 * r + 587 * g + 114 * b) / 1000 < 128;
    }

    private void add(int... bytes) {
        for (int b : bytes) {
            command.add((byte) b);
        }
    }
}
