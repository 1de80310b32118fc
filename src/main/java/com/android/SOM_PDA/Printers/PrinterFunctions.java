package com.android.SOM_PDA.Printers;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.starmicronics.starioextension.StarIoExt;

import java.io.ByteArrayOutputStream;

/**
 * Printer commands built from the ticket image.
 */
public class PrinterFunctions {

    private static final int FEED_LINES = 4;

    /**
     * Commands that print the bitmap as a raster image, width dots wide: the bitmap is scaled to
     * that width (keeping its proportions when bothScale, otherwise only the width changes) and
     * turned into black and white dots, then the paper is fed past the tear bar.
     */
    public static byte[] createRasterData(StarIoExt.Emulation emulation, Bitmap bitmap, int width, boolean bothScale) {
        if (emulation != StarIoExt.Emulation.EscPosMobile) {
            throw new IllegalArgumentException("Emulació no suportada: " + emulation);
        }

        int height = bitmap.getHeight();
        if (bothScale) {
            height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        }
        Bitmap scaled = bitmap;
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }

        int bytesPerRow = (width + 7) / 8;
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);

        ByteArrayOutputStream commands = new ByteArrayOutputStream();
        // ESC @: initialize
        commands.write(0x1B);
        commands.write(0x40);
        // GS v 0 m xL xH yL yH: raster bit image, normal size
        commands.write(0x1D);
        commands.write(0x76);
        commands.write(0x30);
        commands.write(0);
        commands.write(bytesPerRow & 0xFF);
        commands.write((bytesPerRow >> 8) & 0xFF);
        commands.write(height & 0xFF);
        commands.write((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int b = 0; b < bytesPerRow; b++) {
                int dots = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = b * 8 + bit;
                    if (x < width && isBlack(pixels[y * width + x])) {
                        dots |= 0x80 >> bit;
                    }
                }
                commands.write(dots);
            }
        }
        // ESC d n: print and feed n lines
        commands.write(0x1B);
        commands.write(0x64);
        commands.write(FEED_LINES);

        return commands.toByteArray();
    }

    // Transparent counts as paper (white); otherwise dark enough by luminance.
    private static boolean isBlack(int argb) {
        if (Color.alpha(argb) < 128) {
            return false;
        }
        int luminance = (Color.red(argb) * 299 + Color.green(argb) * 587 + Color.blue(argb) * 114) / 1000;
        return luminance < 128;
    }
}
