/*
 * Renders a ticket twice: as commands for a Datecs printer, and as a stack of Android bitmaps that
 * copies the same layout. Callers open a block with setBlock, place origins with setPageRegion and
 * setPageXY, then draw text, frames, barcodes, QR codes and images into the open block bitmap.
 * setBlock, feedPaper and printPage close the block by moving it into arrBitmap. createImage then
 * stacks those strips into one image, can save it as a JPEG, and for a virtual printer passes it
 * to a Star or Rongta service in place of the Datecs commands. The isDebug and isImpresVirtual
 * flags gate most calls to the physical printer.
 */
package com.android.SOM_PDA;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.UtlGravBut;
import com.android.SOM_PDA.Printers.Activities.PrinterActivityDPP;
import com.android.SOM_PDA.Printers.Entities.PrinterDades;
import com.android.SOM_PDA.Printers.Singletons.SingletonPrinter;
import com.beans.Session;
import com.constants.ConstIMG;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.PrinterInformation;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.utilities.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//Propietats i mètodes de la impressora
public class PrinterConnector {
    /**
     * Set true in the constructor when the institution's Img_Pdf setting equals "1"; createImage
     * then saves the composite image outside debug mode.
     */
    private Boolean isGuardaImgBitlleta;
    private Context context;
    /**
     * Read once from SingletonDenuncia at construction; its butlleti number names the saved JPEG
     * and keys the stored image size in saveImage.
     */
    private Denuncia denuncia;
    /***********************************************************************************************
     *
     *    Propietats
     *
     ***********************************************************************************************/

    //Variables
    private ArrayList<Bitmap> arrBitmap;                  //Llista bitmaps
    /**
     * Datecs printer that receives the commands; setBarcode checks it for null, but the other
     * methods call it directly.
     */
    private Printer mPrinterDPP;
    private int tipoDocument;                       //Tipos de documentos a imprimir
    private Boolean isDebug = false;                          //Si es true, treu el diferentrs mesanatges i accions.
    private Boolean isInverted = false;                       //Indica si està en fons negre en comptes de blanc.
    /**
     * Holds four entries (x, y, width, height) of the page region; setPageRegion always stores y
     * as 0, and the width decides centring and word wrapping in printTaggedText.
     */
    private List<Integer> arrPageRegion;            //Contenidor de dades del posicionament.
    /**
     * Holds two entries (x, y): the origin inside the region, added to the region origin when
     * text, frames and images are placed on the block.
     */
    private List<Integer> arrSetPageXY;
    /**
     * Left margin in pixels added to every drawn x: 20 by default, 2 for a virtual Star printer.
     */
    private int leftPas;                            //Salt d'espais inicial
    private ImageStruct imageStruct;
    /**
     * Width of each block strip and of the final composite: 600 by default, 576 for a virtual Star
     * printer, and printImage raises it when an image is wider.
     */
    private int pixelWidth;                         //Amplada a fer servir.
    private int pixelHeight;                        //Alada de crear
    private int textSize;
    private String error;
    private Boolean isImpresVirtual = false;
    /**
     * Becomes true after the first printQRCode; later QR calls skip the bitmap drawing, and
     * setBarcode stops configuring the printer.
     */
    private Boolean isImpresQrCodi;
    private Bitmap bitmap;                          //Bitmap de la imatge convertit
    /**
     * The open block; null between blocks, and while it is null, text and frame calls draw nothing
     * into the copy.
     */
    private Bitmap tempBitmap;                      //Bitmap temporal per fer cada bloc
    private int valor;                              //Valor dpp350
    private int alcadaValor = 0;                    //alçada valor emprat al setblock
    private int alcadaValorAcumulat = 0;            //Recull la suma d'alçades per corretgir il.argest del tempBitmap

    public enum Emulation {
        None,
        StarPRNT,
        StarPRNTL,
        StarLine,
        StarGraphic,
        EscPos,
        EscPosMobile,
        StarDotImpact
    }

    /***********************************************************************************************
     *
     *    Construcció, paràmetres
     *
     ***********************************************************************************************/

    public PrinterConnector(Context ctx, Printer util, int tipo) {
        // The region and origin lists are filled with zeros below, so later get(0) to get(3) calls
        // always find their entries.
        mPrinterDPP = util;
        tipoDocument = tipo;
        arrBitmap = new ArrayList();
        pixelWidth = 600;
        pixelHeight = 0;
        leftPas = 20;
        textSize = 22;
        alcadaValor = 0;
        alcadaValorAcumulat = 0;
        isImpresQrCodi = false;


        isGuardaImgBitlleta = false;
        denuncia = SingletonDenuncia.getInstance().getDenuncia();
        // The institution singleton's Img_Pdf value decides whether composite images are saved.
        if (SingletonInstitucion.getInstance().getInstitucio().getImg_Pdf().equals("1")) {
            isGuardaImgBitlleta = true;
        }
        context = ctx;
        resetArrSetPageXY();
        resetArrPageRegion();
        // For a virtual printer whose name contains "Star", the strips narrow to 576 pixels and
        // the left margin drops to 2.
        PrinterDades printerDades = SingletonPrinter.getInstance().getPrinterDades();
        isImpresVirtual = printerDades.getImpresVirtual();
        if (isImpresVirtual) {
            if (printerDades.getName().contains("Star")) {
                pixelWidth = 576;
                leftPas = 2;
            }
        }
    }


    /***********************************************************************************************
     *
     *    METODES
     *
     ***********************************************************************************************/

    public void setRectangleInverded(int x, int y, int width, int height) {

        // Needs an open block from setBlock. Fills black from leftPas + x to the bitmap width
        // minus leftPas plus 5, and from row y to row height, so height acts as the bottom edge
        // and not as an extent. With leftPas 20 on a 600-pixel block, the band spans x 20 to 585.
        Canvas canvas = new Canvas(tempBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        int tmpXinit = tempBitmap.getWidth();
        if(tmpXinit - width <= 30){
            tmpXinit = tempBitmap.getWidth();
        }
        canvas.drawRect(leftPas + x, y, tempBitmap.getWidth() - leftPas + 5, height, paint);
        // The origin goes back to 0,0 on both the copy and the printer. isInverted makes later
        // text draw in white until setBlock or resetInverted clears it.
        setPageXY(0, 0);
        isInverted = true;
    }

    /**
     * Returns the live list, not a copy, so callers that change it move the origin used in
     * drawing.
     */
    public List<Integer> getArrSetpageXY() {
        return this.arrSetPageXY;
    }

    private Boolean isTempBitmap() {
        Boolean result = false;
        if (tempBitmap == null) {
            return result;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Creates the two origin entries on first use and zeroes them afterwards, so the list always
     * holds exactly two values.
     */
    private void resetArrSetPageXY() {
        if (arrSetPageXY == null) {
            arrSetPageXY = new ArrayList();
            arrSetPageXY.add(0, 0);
            arrSetPageXY.add(1, 0);
        } else {
            arrSetPageXY.set(0, 0);
            arrSetPageXY.set(1, 0);
        }

    }

    /**
     * Uses the same create-or-overwrite pattern, keeping index 0 as x and index 1 as y.
     */
    public void setArrSetPageXY(int x, int y) {
        if (arrSetPageXY == null) {
            arrSetPageXY = new ArrayList();
            arrSetPageXY.add(0, x);
            arrSetPageXY.add(1, y);
        } else {
            arrSetPageXY.set(0, x);
            arrSetPageXY.set(1, y);
        }
    }

    //Control especific d'errors
    private void error(String method, String error) {
        // Callers catch printer exceptions and log them here, so one failed command does not stop
        // the rest of the ticket.
        Log.d("ErrorPrinterConstructor", method + " - " + error);
    }

    public class ImageStruct {
    }

    private class ImageDpp350 extends ImageStruct {
        Bitmap bitmap;
        private ImageDpp350(){
            // Allocates a fixed 200 by 200 ARGB bitmap when created.
            bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        }
    }

    //******************************************************************************************
    //          M E T O D E S
    //******************************************************************************************

    //Dibuixa el marc a la impressora i al bitmap temporal
    public void drawPageFrame(int x, int y, int width, int height, int lineWidth, int token) {
        // Sends the frame to the printer first, then draws four 2-pixel lines on the open block.
        // The left edge is x plus region x, origin x and leftPas; with x 10, both origins 0 and
        // leftPas 20, it lands at 30.
        try {
            if (!isDebug && !isImpresVirtual) {
                mPrinterDPP.drawPageFrame(x, y, width, height, lineWidth, token);
            }
            if (isTempBitmap()) {
                int tmpX = x + arrPageRegion.get(0) + arrSetPageXY.get(0) + leftPas;
                // This reduces to height + y, so the frame's top edge lands at y. With y 0 and
                // height 80 it spans rows 0 to 80 of the block.
                int tmpY = tempBitmap.getHeight() - (tempBitmap.getHeight() - height) + y;
                Canvas canvas = new Canvas(tempBitmap);
                Paint paint = new Paint();
                paint.setStrokeWidth(2);
                paint.setColor(Color.BLACK);
                canvas.drawLine(tmpX, tmpY, tmpX + width, tmpY, paint);   //Dibuix Bottom
                canvas.drawLine(tmpX + width, tmpY, tmpX + width, tmpY - height, paint);   //Dibuix Right
                canvas.drawLine(tmpX + width, tmpY - height, tmpX, tmpY - height, paint);   //Dibuix Top
                canvas.drawLine(tmpX, tmpY - height, tmpX, tmpY, paint);   //Dibuix Left
            }
        } catch (IOException e) {
            error("reset", e.toString());
        }
    }

    //S'inicialitza la impresora borrant l'últim buffer d'impressió
    public void reset() {
        try {

            // No debug or virtual check here, so the reset command goes to the printer in every
            // mode.
            mPrinterDPP.reset();
        } catch (Exception e) {
            error("reset", e.toString());
        }
    }

    //Configura per defecte el barcode.
    public void setBarcode(int alignment, boolean textBelow, int width, int height, int offset) {
        // After a QR code has been printed, or in debug or virtual mode, the printer's barcode
        // settings are left untouched.
        if (!isDebug && !isImpresQrCodi && !isImpresVirtual) {
            if (mPrinterDPP != null) {
                mPrinterDPP.setBarcode(alignment, textBelow, width, height, offset);
            }
        }
    }

    /**
     * Data shorter than 20 characters loses its first three characters for the drawn barcode; a
     * 13-character value, for example, keeps its last 10.
     */
    public void printBarcode(int bcFormat, String data) throws IOException {
        String barcodeData = data;
        if (data.length() < 20) {
            barcodeData = data.substring(3);
        }

        Code128Writer writerC128;
        BitMatrix bitMatrix;
        Bitmap bitmap = null;
        writerC128 = new Code128Writer();
        try {
            // Encodes Code 128 at the full strip width and 100 pixels high, and appends it to
            // arrBitmap as its own strip rather than inside the open block. If the encoder rejects
            // the data, nothing is added.
            bitMatrix = writerC128.encode(barcodeData, BarcodeFormat.CODE_128,  pixelWidth , 100);
            bitmap = createBitmap(bitMatrix);
            arrBitmap.add(bitmap);
            // In virtual mode a 32-pixel block is opened for the readable value, centred at size
            // 24. feedPaper then closes that block and adds a 10-pixel white gap.
            if (isImpresVirtual) {
                setBlock(32);
                printTaggedText(barcodeData + "{center}",24);
                feedPaper(10);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // The full, untrimmed data is encoded again. On a physical printer, values of ten
        // characters or fewer go out as a centred compressed image; longer ones use the printer's
        // own barcode command.
        if (isDebug || isImpresVirtual || data.length() <= 10) {
            //Impressió emulada
            try {
                bitMatrix = writerC128.encode(data, BarcodeFormat.CODE_128,  pixelWidth , 100);
                bitmap = createBitmap(bitMatrix);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (!isDebug && !isImpresVirtual) printImage(bitmap, 1, true);
        } else {
            mPrinterDPP.printBarcode(bcFormat, data);
        }
    }

    public void printSelfTest() throws IOException {
        if (!isDebug && !isImpresVirtual) {
            mPrinterDPP.printSelfTest();
        }
    }

    //Crea un bitmap a partir de la matriu del codi de barres.
    public Bitmap createBitmap(BitMatrix bits) {
        // Maps each matrix cell to one opaque black (set) or white (clear) pixel in row-major
        // order. In a 600-wide matrix, cell (5, 2) goes to index 2*600+5 = 1205.
        int width = bits.getWidth();
        int height = bits.getHeight();
        int[] pixels = new int[width * height];
        final int BLACK = 0xff000000;
        final int WHITE = 0xFFFFFFFF;
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = bits.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    //escupir paper
    public void feedPaper(int linies) {
        // The open block is closed first so that the white gap sits below it. The gap is
        // pixelWidth wide and linies pixels high. With linies 0, Bitmap.createBitmap throws after
        // the printer feed was sent, and the exception is logged.
        try {
            if (isTempBitmap()) {
                arrBitmap.add(tempBitmap);
                resetTempBitMap();
            }
            if (!isDebug && !isImpresVirtual) mPrinterDPP.feedPaper(linies);
            Bitmap bitmap = Bitmap.createBitmap(pixelWidth, linies, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            arrBitmap.add(bitmap);
        } catch (Exception e) {
            error("feedPaper", e.toString());
        }
    }

    //Borra el temporal Bitmap de bloc per iniciar nou.
    private void resetTempBitMap() {
        tempBitmap = null;
    }

    /**
     * The printer gets the real y, but the copy stores the region with y 0 and moves the origin
     * back to 0,0, so the copy ignores the region's vertical offset.
     */
    public void setPageRegion(int x, int y, int width, int height, int align) {
        try {
            if (!isDebug && !isImpresVirtual) {
                mPrinterDPP.setPageRegion(x, y, width, height, align);
            }
            setArrSetPageXY(0, 0);
            setArrPageRegion(x, 0, width, height);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Afegeix a la matriu el posicionament del pageRegion
    private void setArrPageRegion(int x, int y, int width, int height) {
        // Keeps four entries in fixed order (x, y, width, height), creating them on the first call
        // and overwriting them afterwards.
        if (arrPageRegion == null) {
            arrPageRegion = new ArrayList();
            arrPageRegion.add(0, x);
            arrPageRegion.add(1, y);
            arrPageRegion.add(2, width);
            arrPageRegion.add(3, height);
        } else {
            arrPageRegion.set(0, x);
            arrPageRegion.set(1, y);
            arrPageRegion.set(2, width);
            arrPageRegion.set(3, height);
        }
    }

    //Inicialitza el pageRegion.
    private void resetArrPageRegion() {
        if (arrPageRegion == null) {
            arrPageRegion = new ArrayList();
            arrPageRegion.add(0, 0);
            arrPageRegion.add(1, 0);
            arrPageRegion.add(2, 0);
            arrPageRegion.add(3, 0);
        } else {
            arrPageRegion.set(0, 0);
            arrPageRegion.set(1, 0);
            arrPageRegion.set(2, 0);
            arrPageRegion.set(3, 0);
        }
    }


    //seleccionar el mode DPP350
    public void selectStandardMode() throws IOException {
        if (!isDebug && !isImpresVirtual) {
            mPrinterDPP.selectStandardMode();
        }
    }

    //S'almacena a la diposició les dades que quedin en el buffer.
    public void printPage() {
        // Closes the open block into arrBitmap before the printer prints its page buffer, so the
        // copy matches what was committed.
        try {
            if (isTempBitmap()) {
                arrBitmap.add(tempBitmap);
                resetTempBitMap();
            }
            if (!isDebug && !isImpresVirtual) mPrinterDPP.printPage();
        } catch (IOException e) {
            error("printPage", e.toString());
        }
    }

    //Imprimeix el codi QR.
    //Si està en mode DEBUG, no es manda a imprimir a la màquina.
    public void printQRCode(int model, int size, String data) throws IOException {
        // The printer receives the QR command on every call, but the bitmap is drawn only the
        // first time. That first call opens a 200-pixel block and centres the code in it; on a
        // 600-pixel strip, x = (600 - 200) / 2 = 200.
        if (!isDebug && !isImpresVirtual) mPrinterDPP.printQRCode(model, size, data);
        if(isImpresQrCodi){
            return;
        }
        final int QR_CODI_ALCADA = 200;
        setBlock(QR_CODI_ALCADA);
        Bitmap bitmap = null;
        try {
            bitmap = generateBitmapQr(data, QR_CODI_ALCADA, QR_CODI_ALCADA );
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // generateBitmapQr returns null for data it cannot encode; the block then stays blank, yet
        // the QR flag below is still set.
        if(bitmap != null){
            int tmpX = (pixelWidth - bitmap.getWidth()) / 2;
            int tmpY = 0;
            Canvas canvas = new Canvas(tempBitmap);
            canvas.drawBitmap(bitmap, tmpX, tmpY, null);
        }
        isImpresQrCodi = true;

    }

    //Imprimeix text etiquetat amb la mida de text per defecte.
    public void printTaggedText(String taggedText) throws IOException {
        // A font size of 0 tells the private overload to use the default textSize of 22.
        printTaggedText(taggedText, 0);
    }

    //TAGS de format
    //{b}       Text en negreta
    //{center}  Text centrat
    //{h}{/h}   Text més alt
    //{w}       Text més ample i centrat
    //{reset} i {br} s'eliminen del text dibuixat
    private void printTaggedText(String taggedText, int fontSize) throws IOException {
        // Tags are found with contains and every occurrence is removed by replaceAll. Sizes add
        // up: 22 by default, {h} adds 4 (26), and {w} adds 2 more (28). {center} and {w} both
        // request centring. The copy gets the stripped text, while the printer gets the original
        // tagged string.
        String data = taggedText;
        int textSize = this.textSize;
        if (fontSize != 0) {
            textSize = fontSize;
        }
        Boolean isAlignament = false;
        if (data.contains("transportar")) {
            Log.d("Search transportar", data);
        }
        // With no open block, nothing is drawn into the copy, but the printer command below is
        // still sent.
        if (isTempBitmap()) {
            Canvas canvas = new Canvas(tempBitmap);
            Paint paint = new Paint();
            Rect rect = new Rect();
            if(isInverted){
                paint.setColor(Color.WHITE);
            }else {
                paint.setColor(Color.BLACK);
            }

            paint.setTextSize(textSize);
            if (data.contains("{reset}")) {
                data = data.replaceAll("\\{reset\\}", "");
            }
            if (data.contains("{br}")) {
                data = data.replaceAll("\\{br\\}", "");
            }
            if (data.contains("{b}")) {
                data = data.replaceAll("\\{b\\}", "");
                paint.setTypeface(Typeface.DEFAULT_BOLD);
            }
            if (data.contains("{center}")) {
                data = data.replaceAll("\\{center\\}", "");
                isAlignament = true;
            }
            if (data.contains("{h}")) {
                data = data.replaceAll("\\{h\\}", "");
                data = data.replaceAll("\\{/h\\}", "");
                textSize += 4;
                paint.setTextSize(textSize);
            }
            if (data.contains("{w}")) {
                textSize += 2;
                isAlignament = true;
                data = data.replaceAll("\\{w\\}", "");
                paint.setTextSize(textSize);

            }

            if(isImpresVirtual && isInverted){
                paint.setTextSize(textSize + 5);
            }

            paint.getTextBounds(data, 0, data.length(), rect);
            int fontWidthAdd = rect.width();
            int fontHeightAdd = rect.height();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            canvas.drawBitmap(tempBitmap, 0, 0, paint);

            // This reduces to twice region y plus origin y plus the text height. Because
            // setPageRegion stores y as 0, the baseline sits one text height below the origin;
            // origin y 10 with text 16 pixels high gives 26.
            int positionY = tempBitmap.getHeight() - (tempBitmap.getHeight() - arrPageRegion.get(1)) + arrPageRegion.get(1) + arrSetPageXY.get(1) + fontHeightAdd;
            int positionX = leftPas + arrPageRegion.get(0) + arrSetPageXY.get(0);
            int margin = 5;
            // Text is centred only when it fits the region width. For region width 500, text width
            // 200 and leftPas 20, x = (500 - 200) / 2 + 20 = 170. While the region width is still
            // 0, any non-empty text falls into the wrapping branch instead.
            if (fontWidthAdd <= arrPageRegion.get(2) && isAlignament) {
                positionX = (arrPageRegion.get(2) - fontWidthAdd) / 2;
                positionX += leftPas + arrPageRegion.get(0) + arrSetPageXY.get(0);
                //Impresión centrada.
                if (isImpresVirtual && isInverted) {
                    // A virtual printer with inverted text uses a fixed baseline of 29, inside the
                    // black band from setRectangleInverded.
                    positionY = 29;
                    canvas.drawText(data, positionX, positionY, paint);
                }else{
                    canvas.drawText(data, positionX, positionY + 5, paint);
                }

            } else if (fontWidthAdd > arrPageRegion.get(2)) {
                //Preparar array amb les dades formatejades.
                String text = "";
                // Words are added one at a time with a 30-pixel allowance. When the text so far
                // would exceed the region width, the previous line is drawn, the word starts a new
                // line, and y moves down by the text height plus 4. Text with no spaces is drawn 2
                // pixels smaller, and the loop stops.
                String line = "";
                String[] split = data.split(" ");
                //Control de lines.
                for (String word : split) {
                    text += word + " ";
                    paint.getTextBounds(text, 0, text.length(), rect);
                    int newFontWidthAdd = 30 + rect.width();
                    if (split.length == 1) {
                        paint.setTextSize(textSize - 2);
                        canvas.drawText(word, positionX + margin, positionY + margin, paint);
                        break;
                    }
                    if (newFontWidthAdd > arrPageRegion.get(2)) {
                        canvas.drawText(line, positionX + margin, positionY + margin, paint);
                        line = " " + word + " ";
                        text = " " + word + " ";
                        positionY += fontHeightAdd + 4;
                    } else {
                        line = text;
                    }
                }
                // Draws the last partial line, which the loop builds up but does not draw.
                if (text.length() > 0) {
                    canvas.drawText(text, positionX + margin, positionY + margin, paint);
                }
            } else {
                canvas.drawText(data, positionX + margin, positionY + margin, paint);
            }
        }

        // In debug or virtual mode the printer gets nothing. Otherwise inverted text first moves
        // the printer origin to (0, 4), and the original tagged string is sent as Cp1252.
        if (isDebug || isImpresVirtual) {
        } else {
            if (isInverted) mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText(taggedText, "Cp1252");
        }

    }

    //Borra l'últim bloc i crea un de nou, de l'alçada definida per paràmetre.
    public void setBlock(int high) {
        // The open block must be added to arrBitmap before tempBitmap is replaced, or its content
        // would be lost. The new block is white, pixelWidth wide and high pixels tall, and
        // inversion is cleared.
        if (isTempBitmap()) {
            arrBitmap.add(tempBitmap);
            if(alcadaValor == 0){
                alcadaValorAcumulat += alcadaValor;
                alcadaValor = 0;
            }
            resetTempBitMap();
        }

        tempBitmap = Bitmap.createBitmap(pixelWidth, high, Bitmap.Config.ARGB_8888);
        alcadaValor = high;
        Canvas canvas = new Canvas(tempBitmap);
        canvas.drawColor(Color.WHITE);
        isInverted = false; //Reset per si de cas estava en inverit.
    }
    //Borra l'últim bloc i crea un de nou, de l'alçada definida per paràmetre.
    private void lsetBlock(int high) {
        // Private copy of setBlock with the same steps.
        if (isTempBitmap()) {
            arrBitmap.add(tempBitmap);
            if(alcadaValor == 0){
                alcadaValorAcumulat += alcadaValor;
                alcadaValor = 0;
            }
            resetTempBitMap();
        }

        tempBitmap = Bitmap.createBitmap(pixelWidth, high, Bitmap.Config.ARGB_8888);
        alcadaValor = high;
        Canvas canvas = new Canvas(tempBitmap);
        canvas.drawColor(Color.WHITE);
        isInverted = false; //Reset per si de cas estava en inverit.
    }
    //Posiciona el punt d'origen dins de la regió de pàgina.
    public void setPageXY(int x, int y) {
        try {
            // The stored origin is updated before the printer call, so the copy moves even if the
            // command throws.
            setArrSetPageXY(x, y);
            if (!isDebug && !isImpresVirtual) {
                mPrinterDPP.setPageXY(x, y);
            }

        } catch (IOException e) {
            error("feedPaper", e.toString());
        }
    }

    //Configura la impresora en mode pàgina.
    public void selectPageMode() {
        try {
            if (!isDebug && !isImpresVirtual) {
                mPrinterDPP.selectPageMode();
            }
        } catch (IOException e) {
            error("selectPageMode", e.toString());
        }
    }

    //Configura la impresora amb la taula de caracters a emprar
    public void selectCodetable(int codetable) {
        try {
            if (!isDebug && !isImpresVirtual) {
                mPrinterDPP.selectCodetable(codetable);
            }
        } catch (IOException e) {
            error("selectCodetable", e.toString());
        }
    }

    //Imprimeix una imatge situada al contenidor donat.
    public void printImage(Bitmap image, int alignment, Boolean isCompressed) {
        // The local width and height shadow the fields. If the image is wider than pixelWidth, the
        // field is raised, which widens later blocks and the final composite.
        int pixelWidth = image.getWidth();
        int pixelHeight = image.getHeight();
        int[] pixels = new int[pixelWidth * pixelHeight];
        image.getPixels(pixels, 0, pixelWidth, 0, 0, pixelWidth, pixelHeight);

        try {
            Boolean isTempBitmapNew = false;
            if (!isDebug && !isImpresVirtual) {
                mPrinterDPP.printImage(pixels, pixelWidth, pixelHeight, alignment, isCompressed);
            }
            Integer pas = (this.pixelWidth - pixelWidth) / 2;

            if (pixelWidth > this.pixelWidth) {
                this.pixelWidth = pixelWidth;
            }

            if (pas.intValue() < 1) pas = 0;
            Bitmap bitmapTemp;

            //Si el temporal esta creat, imprimir sobre aquest. Sino, crear un de nou.
            if (isTempBitmap()) {
                bitmapTemp = tempBitmap;
            } else {
                bitmapTemp = Bitmap.createBitmap(this.pixelWidth, pixelHeight + 5, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmapTemp);
                canvas.drawColor(Color.WHITE);
                isTempBitmapNew = true;
            }
            createContrast(pixels, 70.0);
            if(isDebug && !isImpresVirtual){
                saveImage(image, 99);
            }
            // By default the image is centred in the target. Alignment 0 places it at region x
            // plus origin x plus 5. Alignment 1 centres it on pixelWidth, so a 200-wide image on
            // 600 starts at x 200. Both take y from the region and the origin.
            int posX = (bitmapTemp.getWidth() - image.getWidth()) / 2;
            int posY = (bitmapTemp.getHeight() - image.getHeight()) / 2;
            if (alignment == 0) {
                posX = arrPageRegion.get(0) + arrSetPageXY.get(0) + 5;
                posY = arrPageRegion.get(1) + arrSetPageXY.get(1);
            } else if (alignment == 1) {
                posX = (this.pixelWidth - image.getWidth()) / 2;
                posY = arrPageRegion.get(1) + arrSetPageXY.get(1);
            }
            Canvas canvas = new Canvas(bitmapTemp);
            canvas.drawBitmap(image, posX, posY, null);

            if (isTempBitmapNew) {
                arrBitmap.add(bitmapTemp);
            }

        } catch (IOException e) {
            error("printImage", e.toString());
        }
    }

    /**
     * The encoding argument is not used; the text goes through the default-size overload, which
     * always sends Cp1252 to the printer.
     */
    public void printTaggedText(String data, String encoding) throws IOException {
        printTaggedText(data);
    }

    /**
     * Only the printer receives the rectangle; nothing is drawn into the bitmap copy.
     */
    public void drawPageRectangle(int x, int y, int width, int height, int fillMode) throws IOException {
        if (!isDebug && !isImpresVirtual) {
            mPrinterDPP.drawPageRectangle(x, y, width, height, fillMode);
        }
    }

    public void resetInverted(){
        isInverted = false;
    }

    /**
     * Returns null in debug or virtual mode. Otherwise it reads the printer information and then
     * resets the printer before returning it.
     */
    public PrinterInformation getInformation() throws IOException {
        if (isDebug || isImpresVirtual) {
            return null;
        }
        PrinterInformation information = mPrinterDPP.getInformation();
        mPrinterDPP.reset();
        return information;
    }
    //Crea la imatge final unint tots els bitmaps dels blocs.
    //isDebug             Indica si s'està en mode debugger
    //isImpresVirtual     Indica si emula la impresora
    public void createImage () {
        // The virtual flag is read again from the printer singleton. In virtual mode a 50-pixel
        // white tail is added through feedPaper, which also closes any open block. The strip
        // heights are summed and the strips drawn top to bottom at x 0. If there are no strips on
        // a physical printer, the height is 0, which Bitmap.createBitmap rejects.
        final int ALCADA_CAPVALEOT = 50;
        PrinterDades printerDades = SingletonPrinter.getInstance().getPrinterDades();
        isImpresVirtual = printerDades.getImpresVirtual();
        if(isImpresVirtual){
            feedPaper(ALCADA_CAPVALEOT);
        }
        //Cálcul del total a fer el bitmap.
        int iAltura = 0;
        for (Bitmap bmp : arrBitmap) {
            iAltura += bmp.getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(pixelWidth, iAltura, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int iAlturaXY = 0;
        for (int i=0; i < arrBitmap.size();i++) {
            canvas.drawBitmap(arrBitmap.get(i), 0, iAlturaXY, null);
            iAlturaXY += arrBitmap.get(i).getHeight();
            if(isDebug && !isImpresVirtual) {
                saveImage(bitmap,i);
            }
        }
        // The total height is passed as the number, but outside debug mode saveImage names the
        // file from the butlleti and time and does not use that number.
        if(!isDebug && isGuardaImgBitlleta) {
            saveImage(bitmap, iAlturaXY);
        }

        // A name containing "Star" goes to printImageStar and a name containing "rpp" in any case
        // goes to printImageRongta; any other virtual printer gets nothing.
        if(isImpresVirtual){
            if (printerDades.getName().contains("Star")) {
                printImageStar(bitmap);
            } else if(printerDades.getName().toLowerCase().contains("rpp")){
                printImageRongta(bitmap);
            }
        }

    }
    /**Guardar la imatge al directori de transferència.
     */
    private void saveImage (Bitmap bmp, Integer iAlturaXY) {
        // In debug mode it writes PDF_<number>.jpg at quality 60 under the app root. Otherwise a
        // butlleti shorter than 5 characters is skipped. The image is written to the transfer
        // directory only when the stored size is "0" or empty, and then its size in KB is
        // recorded; 150,000 bytes is stored as 146. Any exception is logged.
        try {
            Session session = SessionSingleton.getInstance().getSession();
            UtlGravBut utlGravBut = new UtlGravBut(context, SessionSingleton.getInstance().getSession());
            if(isDebug){
                String fileName = session.getArrelApp() + "/PDF_" + iAlturaXY + ".jpg";
                File imageFile = new File(fileName);
                OutputStream fout = new FileOutputStream(imageFile);
                bmp.compress(Bitmap.CompressFormat.JPEG, 60, fout);
                fout.flush();
                fout.close();
            }else{
                String extrSD = new SimpleDateFormat("HHmmss").format(new Date());
                String codInst = IniciBBDD.institucio.getCodInstit();
                String butlleti = denuncia.getButlleti();
                if(butlleti.length() < 5 ){
                    return;
                }
                String imgPdfSize = utlGravBut.getImgPdfSize(butlleti);
                if(imgPdfSize.equals("0") || imgPdfSize.equals("")) {
                    String nomImg = "/PDF_" + codInst + butlleti + "_" + extrSD + ConstIMG.JPG_FILE_SUFFIX;
                    File f = new File(session.getArrelApp_transf());
                    File imageFile = new File(f + nomImg);
                    OutputStream fout = new FileOutputStream(imageFile);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 60, fout);
                    fout.flush();
                    fout.close();
                    try {
                        long fileSizeInBytes = imageFile.length();
                        long fileSizeInKB = fileSizeInBytes / 1024;
                        String fileSizeStr = String.valueOf(fileSizeInKB);

                        imgPdfSize = String.valueOf((Integer.parseInt(fileSizeStr)));
                        utlGravBut.updateImgPdfSize(butlleti, imgPdfSize);
                    } catch (Exception ex) {
                        Utilities.escriureLog("PrinterConnector Error" + ex, SessionSingleton.getInstance().getSession());
                    }
                }

            }
            // Es crea el directori de transferència si no existeix
            String time = new SimpleDateFormat("HHmmss").format(new Date());
            String fileName = IniciBBDD.institucio.getCodInstit() + denuncia.getButlleti() + "_" + time + ConstIMG.JPG_FILE_SUFFIX;
            File path = new File(IniciBBDD.session.getArrelApp_transf());
            if (!path.exists()) path.mkdirs();
            File imagen = new File(path, fileName);

        } catch (Exception e) {
            error("saveImage", e.toString());
        }
    }

    /**
     * Draws the bitmap onto itself through a zero-saturation filter, making it grey, and writes a
     * quality-10 JPEG named pdf33.jpg under the app root. It then picks the print path from the
     * printer name.
     */
    private void printImageStar(Bitmap bitmap){
        PrinterDades printerDades = SingletonPrinter.getInstance().getPrinterDades();
        Canvas canvas = new Canvas(bitmap);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        int pixelWidth = bitmap.getWidth();
        int pixelHeight = bitmap.getHeight();
        int[] pixels = new int[pixelWidth * pixelHeight];
        String fileName = SessionSingleton.getInstance().getSession().getArrelApp()+ "/pdf33.jpg";
        File imageFile = new File(fileName);
        try {
            OutputStream fout = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 10, fout);
            fout.flush();
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap.getPixels(pixels, 0, pixelWidth, 0, 0, pixelWidth, pixelHeight);
        try {
            if (printerDades.getName().contains("Star")) {
                PrinterActivityDPP.printerManager.printDades(bitmap);
            } else if (printerDades.getName().toLowerCase().contains("rpp")) {
                try {
                    if (!isDebug && !isImpresVirtual) {
                        mPrinterDPP.printImage(pixels, pixelWidth, pixelHeight, 1, true);
                    }
                } catch (Exception ex) {
                }
            } else {
                return;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes the same grey conversion and pdf33.jpg write as printImageStar, then always passes the
     * bitmap to the Rongta service.
     */
    private void printImageRongta(Bitmap bitmap){
        PrinterDades printerDades = SingletonPrinter.getInstance().getPrinterDades();
        Canvas canvas = new Canvas(bitmap);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        int pixelWidth = bitmap.getWidth();
        int pixelHeight = bitmap.getHeight();
        int[] pixels = new int[pixelWidth * pixelHeight];
        String fileName = SessionSingleton.getInstance().getSession().getArrelApp()+ "/pdf33.jpg";
        File imageFile = new File(fileName);
        try {
            OutputStream fout = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 10, fout);
            fout.flush();
            fout.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap.getPixels(pixels, 0, pixelWidth, 0, 0, pixelWidth, pixelHeight);
        try {
            PrinterActivityDPP.rongtaPrinterService.printDades(bitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Changes the array in place: every entry above 100 becomes Color.WHITE and every other entry
     * becomes Color.BLACK. The value argument is not read, and the same array is returned.
     */
    public static int[] createContrast(int[] img, double value) {
        int size = img.length;

        for(int i = 0; i < size; i++) {
            if(img[i] > 100) {
                img[i] = Color.WHITE;
            } else {
                img[i] = Color.BLACK;
            }
        }

        return img;
    }

    /**
     * Appends a 20-pixel white strip with fixed sample text at size 10.
     */
    private void testPrintText () {
        int pixelHeight = 20;
        Bitmap bitmap = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(10);
        canvas.drawText("Some Text here", 10, 15, paint);
        arrBitmap.add(bitmap);
    }

    /**
     * Appends a 100-pixel strip with the outline of a 500 by 10 rectangle at its top.
     */
    private void testPrintRectangle () {
        int pixelHeight = 100;
        Bitmap bitmap = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setColor(Color.BLACK);
        canvas.drawLine(0, 0, 500, 0, paint);   //Dibuix Top
        canvas.drawLine(500, 0, 500, 10, paint);   //Dibuix Right
        canvas.drawLine(500, 10, 0, 10, paint);   //Dibuix Bottom
        canvas.drawLine(0, 10, 0, 0, paint);   //Dibuix Left
        arrBitmap.add(bitmap);
    }

    /**
     * Encodes a square QR matrix using the width argument for both sides, since heightDestinatio
     * is not read. It returns null when the encoder rejects the input, and BarcodeEncoder turns
     * the matrix into the bitmap.
     */
    private Bitmap generateBitmapQr(String value, int widthDestinatio, int heightDestinatio) throws WriterException, NullPointerException {
        BitMatrix bitMatrix;
        try {
            bitMatrix = new MultiFormatWriter().encode(
                    value,
                    BarcodeFormat.QR_CODE,
                    widthDestinatio,
                    widthDestinatio, null
            );
        } catch (IllegalArgumentException illegalArgumentException) {
            return null;
        }
        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
        Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
        return bitmap;
    }
}
