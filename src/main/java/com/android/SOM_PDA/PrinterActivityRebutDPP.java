/*
 * Connects to a Datecs receipt printer over Bluetooth, prints a payment receipt for a ticket, then
 * moves on to another screen. onCreate reloads the receipt singleton for the "idbutlleti" extra
 * and installs a message handler. onResume starts mConnectThread, which builds mPrinterDPP over
 * the connector and sends message 1; the handler then clicks the print button, whose listener runs
 * the print sequence on a new worker thread. The printer object, the valor vertical offset and the
 * progress dialog are shared between the UI thread and these worker threads. Dialogs and view
 * updates made from worker threads are posted through mHandler, and print or connection errors
 * show a dialog that closes the activity when dismissed.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.BitmapLoader;
import com.Denuncia;
import com.Rebut;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.SingletonRebut;
import com.UtlGravBut;
import com.android.SOM_PDA.Bluetooth.Connectors.IBluetoothConnector;
import com.android.SOM_PDA.Printers.Singletons.SingletonPrinter;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.PrinterInformation;
import com.datecs.api.printer.ProtocolAdapter;
import com.utilities.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

/**
 * The printer fields are written by the connect thread and read by the print thread. The print
 * thread is started only after the connect thread has sent its success message, and that ordering
 * is what lets the print code use mPrinterDPP without checking it for null.
 */
public class PrinterActivityRebutDPP extends Activity {
    /**
     * Created during field initialisation, so it is bound to the thread that builds the activity,
     * which is the main thread. showProgress, dismissProgress, error, dialog and setPrinterInfo
     * rely on this to move UI work off the worker threads.
     */
    private final Handler mHandler = new Handler();

    private Button print_page;
    private Button print_rebut;
    /**
     * valor is the running vertical offset, in dots, of the next page-mode region. doPrintRebut,
     * doPrintRebutAparcare, doPrintSignatura, requadreFirmesPol and the signature layout all read
     * or advance it.
     */
    public int valor, AlcadaCamp;
    /**
     * Ticket id taken from the "idbutlleti" extra and passed to recuperarRebut to reload the
     * receipt. It stays null when the activity is started without extras.
     */
    String strButlletiPag;

    private Denuncia denuncia;
    private Rebut rebut;
    private String ticketAparcare;
    /**
     * Starts as the empty string, which doPrintRebut reads as "no payment reference", so the
     * reference row is left out. It is replaced only when the "ref_pag" extra is present.
     */
    private String strRefPag = "";

    JSONArray obj_rebut;
    UtlGravBut gb;

    /**
     * Set only by setDeviceFabric from a printer name. It keeps its previous value when the name
     * matches neither keyword.
     */
    private String fabric;

    /**
     * Handler for bluetooth returned messages.
     */
    private Handler mHandlerBluetooth;
    /**
     * Datecs printer API.
     */
    private Printer mPrinterDPP;
    /**
     * Stays null when getInformation fails, because getPrinterInfo swallows the IOException.
     */
    private PrinterInformation mPrinterDPPInfo;

    /**
     * Holds the dialog most recently shown by showProgress. It is created and dismissed only
     * inside runnables posted to mHandler, so it is touched only on the UI thread.
     */
    private ProgressDialog mProgressDialog;

    /**
     * This thread runs during connect to BT device.
     */
    private final Thread mConnectThread = new Thread() {
        public void run() {
            Intent intent = getIntent();
            String address = intent.getStringExtra("CONNECTION_STRING");

            if (address.startsWith("bth://")) {
                // The Boolean result is discarded. The outcome reaches the user either through the
                // success message to mHandlerBluetooth or through an error dialog.
                connectBth(address.substring(6)).booleanValue();
            } else {
                throw new IllegalArgumentException("Unsupported connection string");
            }

            dismissProgress();
        }

        // The address is used only as a display label. The connector itself comes from
        // IBluetoothConnector.getConnector, and its two streams are wrapped by getPrinter. On
        // success it sends message 1, which makes the UI thread start printing. On failure it
        // shows an error dialog, which finishes the activity when dismissed, and it returns false.
        private Boolean connectBth(String namAddress) {
            Boolean bRet = false;
            try {

                // Shows the help icon with the address while the connection is being set up.
                // getPrinterInfo later replaces it with the printer icon and the printer's
                // reported name.
                setPrinterInfo(R.drawable.help, namAddress);

                /* Connect to bluetooth serial port. */
                mBthConnector = IBluetoothConnector.getConnector(PrinterActivityRebutDPP.this);

                /* Create printer API over the connection. */
                mPrinterDPP = getPrinter(mBthConnector.getInputStream(), mBthConnector.getOutputStream());
                // Get information about printer and get it name, before the print job starts.
                mPrinterDPPInfo = getPrinterInfo();

                /* Notify the UI thread that the printer is connected. */
                Message msg = new Message();
                // what == 1 is the only value the handler treats as success; any other value marks
                // the result as cancelled.
                msg.obj = "OK";
                msg.what = 1;
                // The message is sent before getPrinterDades runs, so printing can start on the UI
                // and print threads while this thread is still in that call.
                mHandlerBluetooth.sendMessage(msg);

                // Runs after the print has already been triggered, and its return value is not
                // used here.
                SingletonPrinter.getInstance().getPrinterDades();

                bRet = true;
            } catch (IOException e) {
                // A closed socket gets the localised print-error text; any other IOException shows
                // its raw message.
                if ("socket closed".equals(e.getMessage())) {
                    error(R.drawable.bluetooth,
                            getApplicationContext().getResources().getString(R.string.error_impresio));
                } else {
                    error(R.drawable.bluetooth, e.getMessage());
                }
            } catch (Exception e) {
                error(R.drawable.bluetooth, e.getMessage());
            }

            return bRet;
        }

        // Returns null if getInformation throws. In that case the UI keeps the help icon and the
        // address label set by connectBth.
        PrinterInformation getPrinterInfo() {
            PrinterInformation info = null;
            try {
                info = mPrinterDPP.getInformation();
                setPrinterInfo(R.drawable.printer, info.getName());
            } catch (IOException e) {
                e.printStackTrace();
            }

            return info;
        }
    };

    /**
     * Assigned by the connect thread and closed in onDestroy. It stays null if getConnector
     * throws.
     */
    private IBluetoothConnector mBthConnector;

    /**
     * When the ProtocolAdapter reports that the framed protocol is enabled, the Printer talks over
     * channel 1 of that adapter. Otherwise the Printer uses the raw Bluetooth streams directly.
     */
    Printer getPrinter(InputStream input, OutputStream output) throws IOException {
        Printer result = null;

        ProtocolAdapter protocolAdapter = new ProtocolAdapter(input, output);

        if (protocolAdapter.isProtocolEnabled()) {
            final ProtocolAdapter.Channel channel = protocolAdapter.getChannel(1);

            result = new Printer(channel.getInputStream(), channel.getOutputStream());
        } else {
            result = new Printer(input, output);
        }
        return result;
    }

    /**
     * Only delegates to the superclass, so no layout or printer state is rebuilt here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. The receipt and complaint singletons are fetched first, then the
        // ticket id is read from the extras, and only then is the receipt reset and reloaded. The
        // print button listener is installed last, and the handler clicks that button once the
        // connection succeeds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.printer);

        SessionSingleton session = SessionSingleton.getInstance();
        if (session.hasSession()) {
            // Without a session, gb stays null and the receipt is only reset, never reloaded. The
            // receipt then prints whatever the reset singleton holds.
            gb = new UtlGravBut(this, session.getSession());
        }
        rebut = SingletonRebut.getInstance().getRebut();
        denuncia = SingletonDenuncia.getInstance().getDenuncia();

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            strButlletiPag = extras.getString("idbutlleti");
            // get() is checked first so that an absent "ref_pag" leaves strRefPag as the empty
            // string instead of null.
            if (extras.get("ref_pag") != null) {
                strRefPag = extras.getString("ref_pag");
            }
        }
        // The receipt singleton is cleared and then, when a session exists, reloaded for the
        // requested ticket before anything is printed.
        rebut.resetRebut();
        if (gb != null) {
            gb.recuperarRebut(strButlletiPag);
        }
        /*
         * Create handler for messages from other threads.
         */
        mHandlerBluetooth = new Handler() {
            // Runs on the UI thread. Message 1 simulates a click on the print button, which
            // disables the button and starts the print thread. Any exception from the click is
            // ignored.
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    try {
                        print_rebut.performClick();
                    } catch (Exception e) {
                    }
                } else {
                    // Any other message only sets RESULT_CANCELED. The activity is not finished
                    // here, so the result takes effect only when the activity closes.
                    Intent resultData = new Intent();
                    setResult(RESULT_CANCELED, resultData);
                }

                super.handleMessage(msg);
            }
        };

        /*
         * Retrieve application buttons and attach click listeners.
         */

        print_rebut = (Button) this.findViewById(R.id.print_rebut);
        print_page = (Button) this.findViewById(R.id.print_page);

        // Only the receipt button is shown; the page-print button is hidden and has no listener.
        print_page.setVisibility(View.GONE);

        print_rebut.setEnabled(true);

        // The button is disabled before the thread starts, so repeated taps, or the handler's
        // click, do not start a second print job on the same printer.
        this.findViewById(R.id.print_rebut).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                print_rebut.setEnabled(false);

                Thread t = new Thread() {

                    // Prints the logo first, then branches on the institution's APARCARE flag.
                    // When the flag is "1", the parking receipt is printed only if the complaint's
                    // ticket status is "OK". Otherwise the regular receipt, the logo and the
                    // receipt again are printed, giving two copies. Afterwards the thread moves to
                    // Ticket, to Principal, or nowhere.
                    public void run() {
                        showProgress(R.string.printing_page);
                        doPrintImage();
                        if (IniciBBDD.institucio.getAPARCARE().equals("1")) {
                            ticketAparcare = denuncia.getTicketAparcare();
                        }
                        try {
                            if (IniciBBDD.institucio.getAPARCARE().equals("1")) {
                                // If the flag is "1" and getTicketAparcare returned null, this
                                // equals call throws NullPointerException. The catch below then
                                // prints two regular receipts, and no screen is opened afterwards
                                // because the null check at the navigation step fails.
                                if (ticketAparcare.equals("OK")) {
                                    doPrintRebutAparcare();
                                }
                            } else {
                                doPrintRebut();
                                doPrintImage();
                                doPrintRebut();
                            }
                        } catch (Exception e) {
                            // Fallback for any exception in the branch above, such as a null flag
                            // or a null ticket status: it prints the same two-copy regular
                            // receipt.
                            doPrintRebut();
                            doPrintImage();
                            doPrintRebut();
                        }

                        // Printing calls are synchronous on this thread, so the dialog is
                        // dismissed only after every print method has returned or reported its
                        // error.
                        dismissProgress();
                        // In parking mode with a status other than "OK", no activity is started
                        // and this screen stays open.
                        if (IniciBBDD.institucio.getAPARCARE().equals("1")) {
                            if ("OK".equals(ticketAparcare)) {
                                Intent intent = new Intent(PrinterActivityRebutDPP.this, Ticket.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                            }
                        } else {

                            Intent intent = new Intent(PrinterActivityRebutDPP.this, Principal.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                        }
                    }
                };

                t.start();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A Thread can be started only once. A later onResume throws
            // IllegalThreadStateException, which is swallowed, so the connection is attempted once
            // per activity instance. The connector stays open until onDestroy.
            mConnectThread.start();
        } catch (Exception e) {

        }

    }

    /**
     * Only delegates. The Bluetooth connection stays open while the activity is stopped and is
     * closed only in onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The close is skipped when the connect thread never obtained a connector.
        if (mBthConnector != null) {
            try {
                mBthConnector.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Show progress message.
     *
     * @param strRsc String to be displayed.
     */
    private void showProgress(final String strRsc) {
        // The dialog is built inside a runnable posted to the main thread, because the print
        // thread calls this method. The new dialog replaces the previous mProgressDialog
        // reference.
        mHandler.post(new Runnable() {
            public void run() {
                mProgressDialog = ProgressDialog.show(PrinterActivityRebutDPP.this, getString(R.string.please_wait),
                        strRsc, true);
            }
        });
    }

    /**
     * Show progress message.
     *
     * @param nRsc Resource with message string id.
     */
    private void showProgress(int nRsc) {
        // The resource id is resolved to text on the calling thread before the dialog is posted.
        showProgress(getString(nRsc));
    }

    /**
     * Dismiss progress.
     */
    private void dismissProgress() {
        // The dismissal is posted, so it runs after any showProgress already queued. The null
        // check covers the connect thread, which dismisses before any dialog has been shown.
        mHandler.post(new Runnable() {
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Print printer self test page.
     */
    private void doPrintSelfTest() {
        // If the self-test fails, the error dialog closes the activity when the user dismisses it.
        try {
            // Print printer self test.
            mPrinterDPP.printSelfTest();
        } catch (IOException e) {
            error(R.drawable.selftest, getString(R.string.failed_print_self_test) + ". " + e.getMessage());
        }
    }

    /**
     * Print the logo image.
     */
    private void doPrintImage() {
        // Looks for logoBN.png first and logo.png second, both under the application data root. If
        // neither file decodes, nothing is printed and no error is shown.
        Bitmap bmp = BitmapFactory.decodeFile(IniciBBDD.session.getArrelApp_dades() + "logoBN.png");

        if (bmp == null) {
            bmp = BitmapFactory.decodeFile(IniciBBDD.session.getArrelApp_dades() + "logo.png");
        }

        if (bmp != null) {
            int iWidth = bmp.getWidth();
            int iHeight = bmp.getHeight();
            // Holds one ARGB int per pixel in row-major order; for example, a 200 by 100 logo
            // fills 20000 entries.
            int[] pixels = new int[iWidth * iHeight];

            bmp.getPixels(pixels, 0, iWidth, 0, 0, iWidth, iHeight);

            try {
                // Reset the printer and print into center of the page.
                mPrinterDPP.reset();
                // The 20-dot feeds before and after separate the logo from whatever is printed
                // next. The alignment argument 1 is what the existing comment refers to as
                // centring.
                mPrinterDPP.feedPaper(20);
                mPrinterDPP.printImage(pixels, iWidth, iHeight, 1, true);

                mPrinterDPP.feedPaper(20);
            } catch (IOException e) {
                error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
            }
        }
    }

    /**
     * Print the signature images.
     */
    private void doPrintSignaturaIMG() {

        // Reads up to three stored signatures for the complaint's ticket and picks a layout by how
        // many were found. With exactly two, they are placed side by side in a 300-dot block. With
        // all three, they are placed in a 200-dot block of three columns. With one, it fills a
        // single full-width 300-dot block. With none, an empty box is printed. For type "Z" each
        // block is a separate page starting at valor 0; other types advance valor by the block
        // height.
        byte[] byteFirmaInfr = null;
        byte[] byteFirmaAg1 = null;
        byte[] byteFirmaAg2 = null;

        // The remaining signatures are only read if the first one could be read.
        try {
            // byteFirmaInfr is loaded from key "firmaAgent1", byteFirmaAg1 from "firmaDenunciat"
            // and byteFirmaAg2 from "firmaAgent2". If this first read throws, all three stay null
            // and the empty-box branch is taken.
            byteFirmaInfr = IniciBBDD.gb.getFirma("firmaAgent1", denuncia.getButlleti());
            try {
                // If either inner read throws, the values already read are kept. For example,
                // byteFirmaAg1 may be set while byteFirmaAg2 stays null, which gives the
                // two-signature layout.
                byteFirmaAg1 = IniciBBDD.gb.getFirma("firmaDenunciat", denuncia.getButlleti());
                byteFirmaAg2 = IniciBBDD.gb.getFirma("firmaAgent2", denuncia.getButlleti());
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
            byteFirmaInfr = null;
        }

        Bitmap bmp;

        // True exactly when two of the three signatures are present. The left image is
        // byteFirmaInfr when present, else byteFirmaAg2; the right image is byteFirmaAg1 when
        // present, else byteFirmaAg2. For example, with Ag1 and Ag2 present, Ag2 goes left and Ag1
        // goes right.
        if ((byteFirmaInfr != null && ((byteFirmaAg1 != null && byteFirmaAg2 == null) || byteFirmaAg1 == null
                && byteFirmaAg2 != null)) || byteFirmaAg2 != null && byteFirmaInfr == null && byteFirmaAg1 != null) {
            //Combina bitmap
            bmp = BitmapLoader.combineImages(
                    byteFirmaInfr != null ? BitmapLoader.getImage(byteFirmaInfr) : BitmapLoader.getImage(byteFirmaAg2),
                    byteFirmaAg1 != null ? BitmapLoader.getImage(byteFirmaAg1) : BitmapLoader.getImage(byteFirmaAg2));

            // If the combined bitmap is null, an empty signature box is printed instead: the "Z"
            // page box or the police box, depending on the ticket type.
            if (bmp != null) {
                int iWidth = bmp.getWidth();
                int iHeight = bmp.getHeight();
                int[] pixels = new int[iWidth * iHeight];

                bmp.getPixels(pixels, 0, iWidth, 0, 0, iWidth, iHeight);

                try {
                    mPrinterDPP.reset();
                    // Type "Z" switches to page mode and code table 13 and restarts at valor 0, so
                    // the block is printed as its own page. Other types place the block at the
                    // current valor.
                    if (denuncia.getTipusbutlleti().equals("Z")) {

                        mPrinterDPP.selectPageMode();
                        mPrinterDPP.selectCodetable(13);
                        valor = 0;
                        mPrinterDPP.feedPaper(20);
                    }

                    // Defines a 565 by 300 dot region at height valor. The two 282-dot frames
                    // split it into halves, each with a 40-dot caption strip at the top. The
                    // caption regions start 10 dots below the region's top.
                    mPrinterDPP.setPageRegion(0, valor, 565, 300, 0);
                    mPrinterDPP.setPageXY(0, 4);

                    mPrinterDPP.printImage(pixels, iWidth, iHeight, 0, true);

                    mPrinterDPP.drawPageFrame(0, 0, 282, 300, 1, 1);
                    mPrinterDPP.drawPageFrame(282, 0, 282, 300, 1, 1);

                    mPrinterDPP.drawPageFrame(0, 0, 282, 40, 1, 1);
                    mPrinterDPP.drawPageFrame(282, 0, 282, 40, 1, 1);
                    mPrinterDPP.setPageRegion(0, valor + 10, 282, 40, 0);

                    String codiAg2 = IniciBBDD.gb.getCodiAgent(denuncia.getButlleti());

                    // The left caption follows the left image: the complaint's agent code when
                    // byteFirmaInfr is present, otherwise codiAg2.
                    if (byteFirmaInfr != null) {
                        mPrinterDPP.printTaggedText(
                                "{reset}{center}{b}" + getString(R.string.firma_agent) + denuncia.getCodiagent()
                                        + " {br}",
                                "Cp1252");
                    } else {
                        mPrinterDPP.printTaggedText(
                                "{reset}{center}{b}" + getString(R.string.firma_agent) + " " + codiAg2 + "{br}",
                                "Cp1252");
                    }
                    mPrinterDPP.setPageRegion(282, valor + 10, 282, 40, 0);
                    // The right caption follows the right image: the offender label when
                    // byteFirmaAg1 is present, otherwise the second agent's code.
                    if (byteFirmaAg1 != null) {
                        mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.firma_infractor)
                                + "{br}", "Cp1252"); // codepage CP1252
                    } else {
                        mPrinterDPP.printTaggedText(
                                "{reset}{center}{b}" + getString(R.string.firma_agent) + " " + codiAg2 + "{br}",
                                "Cp1252");
                    }

                    if (denuncia.getTipusbutlleti().equals("Z")) {

                        mPrinterDPP.feedPaper(20);
                        mPrinterDPP.printPage();
                        mPrinterDPP.reset();
                        mPrinterDPP.selectStandardMode();
                    } else {
                        // For non-"Z" tickets, the next region starts 300 dots lower, directly
                        // below this block.
                        valor += 300;
                    }
                } catch (IOException e) {
                    error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
                }

            } else {
                if (denuncia.getTipusbutlleti().equals("Z")) {
                    doPrintSignatura();
                } else {
                    requadreFirmesPol();
                }
            }
        } else if (byteFirmaInfr != null && byteFirmaAg1 != null && byteFirmaAg2 != null) {
            // Each signature is resized to 191 by 191 and combined in the order Infr, Ag2, Ag1.
            // That order matches the captions printed in the 188-dot columns at x 0, 188 and 376.
            bmp = BitmapLoader.combineImages(
                    BitmapLoader.combineImages(
                            BitmapLoader.getResizedBitmap(BitmapLoader.getImage(byteFirmaInfr), 188 + 3, 188 + 3),
                            BitmapLoader.getResizedBitmap(BitmapLoader.getImage(byteFirmaAg2), 188 + 3, 188 + 3)),
                    BitmapLoader.getResizedBitmap(BitmapLoader.getImage(byteFirmaAg1), 188 + 3, 188 + 3));

            if (bmp != null) {
                String codiAg2 = IniciBBDD.gb.getCodiAgent(denuncia.getButlleti());

                int iWidth = bmp.getWidth();
                int iHeight = bmp.getHeight();
                int[] pixels = new int[iWidth * iHeight];

                bmp.getPixels(pixels, 0, iWidth, 0, 0, iWidth, iHeight);
                try {
                    mPrinterDPP.reset();

                    if (denuncia.getTipusbutlleti().equals("Z")) {

                        mPrinterDPP.selectPageMode();
                        mPrinterDPP.selectCodetable(13);
                        valor = 0;
                        mPrinterDPP.feedPaper(20);
                    }
                    // The three-column block is 200 dots high, so non-"Z" tickets advance valor by
                    // 200 afterwards instead of 300.
                    mPrinterDPP.setPageRegion(0, valor, 565, 200, 0);

                    mPrinterDPP.setPageXY(0, 4);

                    mPrinterDPP.printImage(pixels, iWidth, iHeight, 0, true);

                    mPrinterDPP.drawPageFrame(0, 0, 188, 200, 1, 1);
                    mPrinterDPP.drawPageFrame(188, 0, 188, 200, 1, 1);
                    mPrinterDPP.drawPageFrame(376, 0, 188, 200, 1, 1);

                    mPrinterDPP.drawPageFrame(0, 0, 188, 40, 1, 1);
                    mPrinterDPP.drawPageFrame(188, 0, 188, 40, 1, 1);
                    mPrinterDPP.drawPageFrame(376, 0, 188, 40, 1, 1);
                    mPrinterDPP.setPageRegion(0, valor + 10, 188, 40, 0);

                    mPrinterDPP.printTaggedText(
                            "{reset}{center}{b}" + getString(R.string.firma_agent) + " " + denuncia.getCodiagent()
                                    + "{br}",
                            "Cp1252");

                    mPrinterDPP.setPageRegion(188, valor + 10, 188, 40, 0);

                    mPrinterDPP.printTaggedText(
                            "{reset}{center}{b}" + getString(R.string.firma_agent) + " " + codiAg2 + "{br}", "Cp1252");

                    // The third caption region starts at x 376 and is left aligned, unlike the two
                    // centred captions before it.
                    mPrinterDPP.setPageRegion(376, valor + 10, 565, 40, 0);

                    mPrinterDPP.printTaggedText(
                            "{reset}{left}{b}" + getString(R.string.firma_infractor) + "{br}", "Cp1252");

                    if (denuncia.getTipusbutlleti().equals("Z")) {

                        mPrinterDPP.feedPaper(20);
                        mPrinterDPP.printPage();
                        mPrinterDPP.reset();
                        mPrinterDPP.selectStandardMode();
                    } else {
                        valor += 200;
                    }
                } catch (IOException e) {
                    error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
                }

            } else {
                if (denuncia.getTipusbutlleti().equals("Z")) {
                    doPrintSignatura();
                } else {
                    requadreFirmesPol();
                }
            }
        } else if (byteFirmaAg2 != null && byteFirmaInfr == null && byteFirmaAg1 == null
                || byteFirmaInfr != null && byteFirmaAg2 == null && byteFirmaAg1 == null
                || byteFirmaAg1 != null && byteFirmaInfr == null && byteFirmaAg2 == null) {
            // Exactly one signature is present. codiAg2 is looked up only when that signature is
            // byteFirmaAg2, because only that caption uses it.
            String codiAg2 = "";

            if (byteFirmaAg2 != null) {
                codiAg2 = IniciBBDD.gb.getCodiAgent(denuncia.getButlleti());
                bmp = BitmapLoader.getImage(byteFirmaAg2);
            } else if (byteFirmaInfr != null) {
                bmp = BitmapLoader.getImage(byteFirmaInfr);
            } else {
                bmp = BitmapLoader.getImage(byteFirmaAg1);
            }

            // Unlike the other branches, a null bitmap here prints nothing at all, not even an
            // empty box, and valor is left unchanged.
            if (bmp != null) {
                int iWidth = bmp.getWidth();
                int iHeight = bmp.getHeight();
                int[] pixels = new int[iWidth * iHeight];

                bmp.getPixels(pixels, 0, iWidth, 0, 0, iWidth, iHeight);
                try {
                    // Reset the printer and print into center of the page.
                    mPrinterDPP.reset();
                    if (denuncia.getTipusbutlleti().equals("Z")) {

                        mPrinterDPP.selectPageMode();
                        mPrinterDPP.selectCodetable(13);
                        valor = 0;
                        mPrinterDPP.feedPaper(20);
                    }
                    mPrinterDPP.setPageRegion(0, valor, 565, 300, 0);
                    mPrinterDPP.setPageXY(0, 4);
                    mPrinterDPP.printImage(pixels, iWidth, iHeight, 1, true);
                    mPrinterDPP.drawPageFrame(0, 0, 565, 300, 1, 1);

                    mPrinterDPP.drawPageFrame(0, 0, 565, 40, 1, 1);

                    mPrinterDPP.setPageRegion(0, valor + 10, 565, 40, 0);

                    // The caption checks the signatures in the same order as the image choice
                    // above, so the label always matches the printed image.
                    if (byteFirmaAg2 != null) {
                        mPrinterDPP.printTaggedText(
                                "{reset}{center}{b}" + getString(R.string.firma_agent) + " " + codiAg2 + "{br}",
                                "Cp1252");
                    } else if (byteFirmaInfr != null) {
                        mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.firma_agent) + " "
                                + denuncia.getCodiagent() + "{br}", "Cp1252");
                    } else {
                        mPrinterDPP.printTaggedText(
                                "{reset}{center}{b}" + getString(R.string.firma_infractor) + "{br}", "Cp1252"); // codepage CP1252
                    }

                    if (denuncia.getTipusbutlleti().equals("Z")) {

                        mPrinterDPP.feedPaper(20);
                        mPrinterDPP.printPage();
                        mPrinterDPP.reset();
                        mPrinterDPP.selectStandardMode();
                    } else {
                        valor += 300;
                    }
                } catch (IOException e) {
                    error(R.drawable.image, getString(R.string.failed_print_image) + ". " + e.getMessage());
                }
            }

        } else {
            // Reached when no signature was read: type "Z" gets the plain empty box page, any
            // other type gets the police signature box.
            if (denuncia.getTipusbutlleti().equals("Z")) {
                doPrintSignatura();
            } else {
                requadreFirmesPol();
            }

        }
    }

    /**
     * Draws a 565 by 200 block at valor with a 32-dot heading bar. Below the heading it prints one
     * of two info texts, chosen by whether InfraccioBBDD.IdTipusDenunciant is positive. It then
     * prints the agent code, indented by spaces. On success valor grows by 200. Any exception is
     * swallowed, and in that case valor is not advanced.
     */
    private void requadreFirmesPol() {
        try {
            mPrinterDPP.setPageRegion(0, valor, 565, 200, 0);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_firmes) + "{br}");
            mPrinterDPP.drawPageFrame(0, 0, 565, 32, 2, 1);
            mPrinterDPP.setPageXY(0, 34);

            if (InfraccioBBDD.IdTipusDenunciant > 0) {
                mPrinterDPP.printTaggedText("{reset}" + getString(R.string.pa_firmes_info_agnotif) + "{br}");
            } else {
                mPrinterDPP.printTaggedText("{reset}" + getString(R.string.pa_firmes_info_agdenun) + "{br}");
            }
            // The agent shown is the global "agentPOL" value when it is non-empty. A null or empty
            // value, or any exception while reading it, falls back to the complaint's agent code.
            try {
                String agentPol = VariablesGlobals.getInstance().get("agentPOL");
                if (agentPol != null && !agentPol.equals("")) {
                    mPrinterDPP.printTaggedText(
                            "{reset}" + "                                     " + agentPol + "{br}");
                    mPrinterDPP.drawPageFrame(0, 0, 565, 200, 1, 1);
                } else {
                    mPrinterDPP.printTaggedText(
                            "{reset}" + "                                     " + denuncia.getCodiagent() + "{br}");
                    mPrinterDPP.drawPageFrame(0, 0, 565, 200, 1, 1);

                }
            } catch (Exception e) {
                mPrinterDPP.printTaggedText(
                        "{reset}" + "                                     " + denuncia.getCodiagent() + "{br}");
                mPrinterDPP.drawPageFrame(0, 0, 565, 200, 1, 1);
            }

            valor += 200;
        } catch (Exception e) {

        }
    }

    /**
     * Print the institution QR code.
     */
    private void doPrintQrCode() {
        // Prints the institution's QR data between a 10-dot and a 20-dot feed. Any failure is
        // ignored, with no dialog shown.
        try {
            mPrinterDPP.reset();
            mPrinterDPP.feedPaper(10);
            mPrinterDPP.printQRCode(8, 1, IniciBBDD.institucio.getCodiQr());
            mPrinterDPP.feedPaper(20);
        } catch (Exception e) {

        }
    }

    /**
     * Prints a 160-dot empty frame as a separate page and returns to standard mode. It resets
     * valor to 0 and does not advance it afterwards.
     */
    private void doPrintSignatura() {
        try {

            valor = 0;
            // Empty signature box.
            mPrinterDPP.reset();
            mPrinterDPP.selectPageMode();
            mPrinterDPP.selectCodetable(13);
            mPrinterDPP.setPageRegion(0, valor, 565, 200, 0);
            mPrinterDPP.setPageXY(0, 4);

            mPrinterDPP.drawPageFrame(0, 0, 565, 160, 1, 1);

            mPrinterDPP.printPage();

            mPrinterDPP.feedPaper(10);
            mPrinterDPP.selectStandardMode();
            mPrinterDPP.feedPaper(10);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Feeds 120 dots and ignores any failure.
     */
    private void doFeedPaperFinal() {
        try {
            mPrinterDPP.feedPaper(120);
        } catch (Exception e) {

        }
    }

    /**
     * Like error, but without a dismiss listener, so the activity stays open after the user closes
     * the dialog.
     */
    private void dialog(final int resIcon, final String title, final String msg) {
        mHandler.post(new Runnable() {
            public void run() {
                // Create dialog.
                AlertDialog dialog = new AlertDialog.Builder(PrinterActivityRebutDPP.this).setTitle(title)
                        .setMessage(msg).create();

                // Set dialog icon.
                dialog.setIcon(resIcon);

                // Display dialog
                dialog.show();
            }
        });
    }

    /**
     * Posted to the main thread because it is called from the connect and print threads.
     * Dismissing the dialog finishes the activity, so any reported connection or print failure
     * ends this screen.
     */
    private void error(final int resIcon, final String strError) {
        mHandler.post(new Runnable() {
            public void run() {
                // Create dialog.
                AlertDialog dialog = new AlertDialog.Builder(PrinterActivityRebutDPP.this).setTitle("Error")
                        .setMessage(strError).create();

                // Set dialog icon.
                dialog.setIcon(resIcon);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });

                // Display dialog
                dialog.show();
            }
        });
    }

    /**
     * Update print info image and name on the UI thread.
     *
     * @param resIcon Resource id of new image.
     * @param strName New name to be set.
     */
    private void setPrinterInfo(final int resIcon, final String strName) {
        // Posted because the connect thread is the caller, and views may be changed only on the
        // main thread.
        mHandler.post(new Runnable() {
            public void run() {
                ((ImageView) PrinterActivityRebutDPP.this.findViewById(R.id.icon)).setImageResource(resIcon);
                ((TextView) PrinterActivityRebutDPP.this.findViewById(R.id.name)).setText(strName);
            }
        });
    }

    /**
     * Builds the receipt in page mode. A 600 by 80 title block comes first, then a row of four
     * 65-dot cells at y 100: ticket, date, hour and amount. Their widths, 185, 145, 90 and 145,
     * add up to 565. An agent row follows at y 165, then an optional reference row, then the
     * payment caption and a dashed line. Everything prints at once with printPage, followed by a
     * 100-dot feed.
     */
    private void doPrintRebut() {
        try {

            mPrinterDPP.reset();
            mPrinterDPP.selectPageMode();
            mPrinterDPP.setPageRegion(0, 0, 600, 80, 0);
            mPrinterDPP.setPageXY(0, 4);

            mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_rebutpag) + "{br}");
            mPrinterDPP.setPageXY(0, 34);
            // Text passed with "Cp1252" is encoded in that code page, which covers the accented
            // letters of the header and labels.
            mPrinterDPP.printTaggedText("{reset}{center}" + IniciBBDD.institucio.getTxtCapcalera() + "{br}", "Cp1252");

            // Butlleti
            mPrinterDPP.setPageRegion(0, 100, 185, 65, 0);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText(
                    "{reset}{center}{b}" + getString(R.string.pa_butlleta).replace("?", "I") + "{br}", "Cp1252");
            mPrinterDPP.drawPageRectangle(0, 0, 185, 32, 2); // 32dot

            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText("{reset}{center}" + rebut.getButlleti() + "{br}");

            mPrinterDPP.drawPageFrame(0, 0, 185, 65, 1, 1);

            // DATA
            mPrinterDPP.setPageRegion(185, 100, 145, 65, 0);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_data) + "{br}");
            mPrinterDPP.drawPageRectangle(0, 0, 145, 32, 2); // 32dot

            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText("{reset}{center}" + rebut.getRebutData() + "{br}");

            mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1, 1);

            // HORA
            mPrinterDPP.setPageRegion(330, 100, 90, 65, 0);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_hora) + "{br}", "Cp1252");
            mPrinterDPP.drawPageRectangle(0, 0, 90, 32, 2); // 32dot

            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText("{reset}{center}" + rebut.getRebutHora() + "{br}");

            mPrinterDPP.drawPageFrame(0, 0, 90, 65, 1, 1);

            // IMPORT
            mPrinterDPP.setPageRegion(420, 100, 145, 65, 0);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_import).replace(" / ", "/") + "{br}");
            mPrinterDPP.drawPageRectangle(0, 0, 145, 32, 2); // 32dot

            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText(
                    "{reset}{center}" + Utilities.FormatStrToStrMoneda(RebutPagNoNom.strImpPag) + "\u20ac {br}",
                    "Cp1252");

            mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1, 1);

            // AGENT
            valor = 165;
            mPrinterDPP.setPageRegion(0, 165, 565, 65, 0);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText(
                    "{reset}{center}{b}" + getString(R.string.pa_agentefectuacob).replace("?", "U") + "{br}",
                    "Cp1252");
            mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);

            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText("{reset}{center}" + rebut.getRebutAgent() + "{br}");

            mPrinterDPP.drawPageFrame(0, 0, 565, 65, 1, 1);

            // The reference row is added only when a non-empty "ref_pag" extra was supplied; it
            // sits directly below the agent row.
            if (!strRefPag.equals("")) {
                valor += 65;
                mPrinterDPP.setPageRegion(0, valor, 565, 65, 0);
                mPrinterDPP.setPageXY(0, 4);
                mPrinterDPP.printTaggedText(
                        "{reset}{center}{b}" + getString(R.string.pa_referencia).replace("?", "U") + "{br}",
                        "Cp1252");
                mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);

                mPrinterDPP.setPageXY(0, 34);
                mPrinterDPP.printTaggedText("{reset}{center}" + strRefPag + "{br}");

                mPrinterDPP.drawPageFrame(0, 0, 565, 65, 1, 1);
            }
            // Skips the current 65-dot row plus 150 blank dots. Without a reference, the payment
            // caption starts at 165 + 215 = 380 and the dashed line at 412. With a reference, they
            // start at 445 and 477.
            valor += 65 + 150;

            mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_pagrealitzat) + "{br}");
            mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
            mPrinterDPP.setPageXY(0, 34);
            valor += 32;

            mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText("{reset}{center}{b}------------------------------{br}");
            mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
            mPrinterDPP.setPageXY(0, 34);

            // Nothing in the page-mode regions reaches the paper until this call. The switch back
            // to standard mode comes afterwards, so the following logo prints normally.
            mPrinterDPP.printPage();

            mPrinterDPP.selectStandardMode();

            mPrinterDPP.feedPaper(100);

        } catch (IOException e) {
            error(R.drawable.page, getString(R.string.failed_print_page) + ". " + e.getMessage());
        }
    }

    /**
     * Uses the same page-mode title and first-row layout as doPrintRebut, but fills the row with
     * the ticket number, the current date and time and the logged-in user. It then adds a plate
     * and amount row, 80 dots high and split into two 282-dot halves, and a "valid until" row. The
     * amount is the fixed string "5".
     */
    private void doPrintRebutAparcare() {
        try {

            mPrinterDPP.reset();
            mPrinterDPP.selectPageMode();
            mPrinterDPP.setPageRegion(0, 0, 600, 80, 0);
            mPrinterDPP.setPageXY(0, 4);

            mPrinterDPP.printTaggedText("{reset}{center}{b}REBUT DE PAGAMENT{br}");
            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText("{reset}{center}" + IniciBBDD.institucio.getTxtCapcalera() + "{br}");

            // TICKET
            mPrinterDPP.setPageRegion(0, 100, 185, 65, 0);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText("{reset}{center}{b}" + "TICKET" + "{br}");
            mPrinterDPP.drawPageRectangle(0, 0, 185, 32, 2); // 32dot

            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getNumTicket() + "{br}");

            mPrinterDPP.drawPageFrame(0, 0, 185, 65, 1, 1);

            // DATA
            String strDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

            mPrinterDPP.setPageRegion(185, 100, 145, 65, 0);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText("{reset}{center}{b}" + "DATA" + "{br}");
            mPrinterDPP.drawPageRectangle(0, 0, 145, 32, 2); // 32dot

            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText("{reset}{center}" + strDate + "{br}");

            mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1, 1);

            // HORA
            String strTime = new SimpleDateFormat("HH:mm").format(new Date());

            mPrinterDPP.setPageRegion(330, 100, 90, 65, 0);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_hora) + "{br}", "Cp1252");
            mPrinterDPP.drawPageRectangle(0, 0, 90, 32, 2); // 32dot

            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText("{reset}{center}" + strTime + "{br}");

            mPrinterDPP.drawPageFrame(0, 0, 90, 65, 1, 1);

            // OPERARI
            mPrinterDPP.setPageRegion(420, 100, 145, 65, 0);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText("{reset}{center}{b}OPERARI{br}");
            mPrinterDPP.drawPageRectangle(0, 0, 145, 32, 2); // 32dot

            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText("{reset}{center}" + IniciBBDD.session.getUsuari().toString() + "{br}");

            mPrinterDPP.drawPageFrame(0, 0, 145, 65, 1, 1);

            // MATRICULA
            valor = 165;

            // valor starts at 165, below the first row. The plate and amount row takes 80 dots, so
            // the validity row starts at 245.
            mPrinterDPP.setPageRegion(0, valor, 282, 80, 0);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText("{reset}{center}{b}MATRICULA{br}");
            mPrinterDPP.drawPageRectangle(0, 0, 282, 32, 2);

            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + rebut.getRebutMatricula() + "{br}");

            mPrinterDPP.drawPageFrame(0, 0, 282, 80, 1, 1);

            mPrinterDPP.setPageRegion(282, valor, 282, 80, 0);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText("{reset}{center}{b}IMPORT{br}");
            mPrinterDPP.drawPageRectangle(0, 0, 282, 32, 2);

            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText(
                    "{reset}{center}{h}{w}" + Utilities.FormatStrToStrMoneda("5") + "\u20ac {br}",
                    "Cp1252");

            mPrinterDPP.drawPageFrame(0, 0, 282, 80, 1, 1);

            valor += 80;
            // Digits and ':' are not pattern letters in SimpleDateFormat, so "18:00" is printed
            // literally after today's date in the device's default time zone.
            String strFins = new SimpleDateFormat("dd/MM/yyyy 18:00").format(new Date());

            mPrinterDPP.setPageRegion(0, valor, 565, 80, 0);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText("{reset}{center}{b}VALID FINS{br}");
            mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);

            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + strFins + "{br}");

            mPrinterDPP.drawPageFrame(0, 0, 565, 80, 1, 1);

            // Skips the 80-dot validity row plus 120 blank dots. The payment caption starts at 245
            // + 200 = 445 and the dashed line at 477.
            valor += 200;

            mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText("{reset}{center}{b}PAGAMENT REALITZAT EN METALIC{br}");
            mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
            mPrinterDPP.setPageXY(0, 34);
            valor += 32;

            mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText("{reset}{center}{b}------------------------------{br}");
            mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 2);
            mPrinterDPP.setPageXY(0, 34);

            mPrinterDPP.printPage();

            mPrinterDPP.selectStandardMode();

            mPrinterDPP.feedPaper(150);

        } catch (IOException e) {
            error(R.drawable.page, getString(R.string.failed_print_page) + ". " + e.getMessage());
        }
    }

    /**
     * Matching is done on the lower-cased name, so case does not matter. The first keyword wins
     * when both appear, and a name containing neither leaves fabric unchanged.
     */
    private void setDeviceFabric(String printerName) {
        if (printerName.toLowerCase().contains("star")) {
            fabric = "star";
        } else if (printerName.toLowerCase().contains("rpp")) {
            fabric = "rongta";
        }
    }
}
