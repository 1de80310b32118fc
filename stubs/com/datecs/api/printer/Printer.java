package com.datecs.api.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import printrecorder.PrintRecorder;

/**
 * Stand-in for the Datecs printer SDK's Printer (DPP/RPP models): instead of sending commands to
 * the device it records what would come out on paper in printrecorder.PrintRecorder, as
 * "datecs text: ..." (tags stripped, {br} as a new line), "datecs barcode TYPE: DATA",
 * "datecs qr: DATA", "datecs image WxH" and "datecs self test". In page mode nothing comes out
 * until printPage(); reset() or going back to standard mode drops an unprinted page.
 * Layout calls (regions, frames, positions, code table, feed) change nothing in the record.
 */
public class Printer {

    private static final String NAME = "Datecs printer stand-in";

    private boolean pageMode;
    private final List<String> page = new ArrayList<>();

    /** Nothing is sent over the link's streams: output goes to the record. */
    public Printer(InputStream in, OutputStream out) {
    }

    private synchronized void output(String entry) {
        if (pageMode) {
            page.add(entry);
        } else {
            PrintRecorder.add(entry);
        }
    }

    public synchronized void reset() throws IOException {
        pageMode = false;
        page.clear();
    }

    public synchronized void selectPageMode() throws IOException {
        pageMode = true;
        page.clear();
    }

    public synchronized void selectStandardMode() throws IOException {
        pageMode = false;
        page.clear();
    }

    public void selectCodetable(int codetable) throws IOException {
    }

    public void setPageRegion(int x, int y, int width, int height, int direction) throws IOException {
    }

    public void setPageXY(int x, int y) throws IOException {
    }

    public void drawPageFrame(int x, int y, int width, int height, int fillMode, int lineWidth)
            throws IOException {
    }

    public void drawPageRectangle(int x, int y, int width, int height, int fillMode) throws IOException {
    }

    public synchronized void printPage() throws IOException {
        for (String entry : page) {
            PrintRecorder.add(entry);
        }
        page.clear();
    }

    public void feedPaper(int lines) throws IOException {
    }

    public void printTaggedText(String text) throws IOException {
        output("datecs text: " + stripTags(text));
    }

    /** The text goes through the given code page, so characters it lacks come out as '?'. */
    public void printTaggedText(String text, String charset) throws IOException {
        String encoded = new String(text.getBytes(charset), charset);
        output("datecs text: " + stripTags(encoded));
    }

    private static String stripTags(String text) {
        String plain = text.replace("{br}", "\n")
                .replaceAll("\\{/?(reset|left|center|right|b|i|u|s|h|w)\\}", "");
        while (plain.endsWith("\n")) {
            plain = plain.substring(0, plain.length() - 1);
        }
        return plain;
    }

    public void printImage(int[] argb, int width, int height, int align, boolean dither)
            throws IOException {
        if (argb.length < width * height) {
            throw new IllegalArgumentException("Image data holds fewer than " + width + "x" + height + " pixels");
        }
        output("datecs image " + width + "x" + height);
    }

    /** Barcode look (alignment, HRI, scale, height) does not change the record. */
    public void setBarcode(int align, boolean small, int scale, int hri, int height) {
    }

    public void printBarcode(int type, String data) throws IOException {
        output("datecs barcode " + type + ": " + data);
    }

    public void printQRCode(int size, int eccl, String data) throws IOException {
        output("datecs qr: " + data);
    }

    public void printSelfTest() throws IOException {
        output("datecs self test");
    }

    public PrinterInformation getInformation() throws IOException {
        return new PrinterInformation(NAME);
    }
}
