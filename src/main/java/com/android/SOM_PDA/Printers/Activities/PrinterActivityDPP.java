package com.android.SOM_PDA.Printers.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BitmapLoader;
import com.Denuncia;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.android.SOM_PDA.Agents.SingletonAgent;
import com.android.SOM_PDA.Bluetooth.Activities.ScanActivity;
import com.android.SOM_PDA.Bluetooth.Connectors.IBluetoothConnector;
import com.android.SOM_PDA.Bluetooth.Printers.Services.RongtaPrinterService;
import com.android.SOM_PDA.InfraccioBBDD;
import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.NovaDenTab;
import com.android.SOM_PDA.PreviewActivity;
import com.android.SOM_PDA.Principal;
import com.android.SOM_PDA.PrinterConnector;
import com.android.SOM_PDA.Printers.Entities.PrinterDades;
import com.android.SOM_PDA.Printers.Services.PrinterDatabaseManager;
import com.android.SOM_PDA.Printers.Services.PrinterManager;
import com.android.SOM_PDA.Printers.Singletons.SingletonPrinter;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.RebutPagNoNom;
import com.android.SOM_PDA.SingletonCercadorMatricula;
import com.android.SOM_PDA.SingletonInstitucion;
import com.android.SOM_PDA.SingletonMenu;
import com.android.SOM_PDA.Ticket;
import com.android.SOM_PDA.VariablesGlobals;
import com.android.SOM_PDA.anulacions.AnulacionQrBoiLlobregat;
import com.beans.IdiomaSingleton;
import com.beans.Institucio;
import com.beans.Session;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.PrinterInformation;
import com.datecs.api.printer.ProtocolAdapter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.utilities.Utilities;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle callbacks run on the main thread, while the printing itself happens on worker threads
 * started from onCreate and the button listeners; UI work from those threads goes through
 * mHandler.
 */
public class PrinterActivityDPP extends Activity {
    /**
     * Static PublishSubject, so one instance is shared by every activity object and delivers only
     * emissions made after a subscriber attaches.
     */
    public static Subject<String> mObservable = PublishSubject.create();
    /**
     * Created on the main thread while the activity is constructed, so each Runnable posted to it
     * (progress dialogs, error dialogs, printer info, the delayed endPrint) runs on the UI thread
     * even when posted from a print thread.
     */
    private final Handler mHandler = new Handler();
    public static Subject<String> pObservable = PublishSubject.create();
    /**
     * Static, set by the connection code when the chosen virtual printer's fabric is "star"; being
     * static, it keeps the last service object after the activity is gone until a later job
     * replaces it, as rongtaPrinterService does.
     */
    public static PrinterManager printerManager;
    /**
     * Its run() method is called directly from a Handler in onResume rather than through start(),
     * so this body executes on the main thread 500 ms after each resume.
     */
    private final Thread mConnectThread = new Thread() {
        @Override
        public void run() {
            // When the extra is absent, getStringExtra yields null and the startsWith call in the
            // next check throws a NullPointerException.
            final String connectionString = getIntent().getStringExtra("CONNECTION_STRING");
            showProgress(toast_conectandoo);
            if (!connectionString.startsWith("bth://")) {
                throw new IllegalArgumentException("Unsupported connection string");
            }
            connectionString.substring(6);
            dismissProgress();
        }

        // Connects the selected printer and reports success: physical printers get a Bluetooth
        // connector wrapped by getPrinter, virtual ones get the service matching their fabric.
        // Unlike isImpressioVirtual it also updates the header icon and name, and reads the
        // printer information afterwards. On failure it shows an error dialog, whose dismissal
        // finishes the activity, and returns false.
        private Boolean connectBth(final String address) {
            boolean conn = false;
            setPrinterInfo(R.drawable.help, address);
            try {
                // getImpresVirtual false means a physical printer reached over Bluetooth; true
                // means a virtual printer handled by a vendor service, in which case imPrinterDPP
                // keeps whatever value it already had.
                if (!SingletonPrinter.getInstance().getPrinterDades().getImpresVirtual()) {
                    mBthConnector = IBluetoothConnector.getConnector(PrinterActivityDPP.this);
                    imPrinterDPP = getPrinter(mBthConnector.getInputStream(), mBthConnector.getOutputStream());
                } else {
                    PrinterDades impresora = SingletonPrinter.getInstance().getPrinterDades();
                    setDeviceFabric(impresora.getName());
                    // If the device name contained neither "star" nor "rpp" and no earlier call
                    // set fabric, it is null, and switching on a null String throws
                    // NullPointerException, which the generic catch turns into an error dialog.
                    switch (fabric){
                        case "star":
                            printerManager = new PrinterManager(getApplicationContext(), impresora.getPortName());
                            break;
                        case "rongta":
                            rongtaPrinterService = new RongtaPrinterService(getApplicationContext(), impresora.getMac());
                            break;
                    }
                }
                // Both printer kinds end with a new PrinterConnector, so the print methods talk to
                // mPrinterDPP whatever the printer type.
                mPrinterDPP = new PrinterConnector(getApplicationContext(), imPrinterDPP, 1);
                // what = 1 is the success code mHandlerBluetooth looks for; it triggers the
                // automatic receipt in mode "R" or the ticket button in mode "B".
                Message msg = new Message();
                msg.obj = "OK";
                msg.what = 1;
                mHandlerBluetooth.sendMessage(msg);
                // Virtual printers skip getPrinterInfo, so mPrinterDPPInfo stays null for them.
                if (!SingletonPrinter.getInstance().getPrinterDades().getImpresVirtual()) {
                    mPrinterDPPInfo = getPrinterInfo();
                }
                conn = true;
            } catch (IOException e) {
                // A closed socket is reported with the localized printing error text instead of
                // the raw exception message.
                if (e.getMessage().equals("socket closed")) {
                    error(R.drawable.bluetooth, getApplicationContext().getResources().getString(R.string.error_impresio));
                } else {
                    error(R.drawable.bluetooth, e.getMessage());
                }
            }catch (Exception e) {
                error(R.drawable.bluetooth, e.getMessage());
            }
            return conn;
        }

        // Queries the printer through mPrinterDPP, shows its name with the printer icon and
        // returns the information; on IOException it logs the stack trace and returns null without
        // touching the header.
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
     * At most one dialog is kept: showProgress dismisses the previous one before creating the
     * next, and dismissProgress closes it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Assigned in onCreate before the connecting thread starts, because isImpressioVirtual sends
     * its success message here.
     */
    private Handler mHandlerBluetooth;
    private IdiomaSingleton idiomaSingleton = IdiomaSingleton.getInstance();
    private PrinterInformation mPrinterDPPInfo;
    private Button print_page;
    private Button print_rebut;

    /**
     * Set to true only by printerConectant; the "B" branch of mHandlerBluetooth clicks print_page
     * only when this is true.
     */
    private Boolean isPrinterConectant = false;
    public static RongtaPrinterService rongtaPrinterService;
    private Institucio institucio;
    /**
     * Either "star" or "rongta" as chosen by setDeviceFabric from the device name, or null until a
     * matching name has been seen; imprimir reads it to pick which vendor observable ends the job.
     */
    private String fabric;
    /**
     * Library printer object over the Bluetooth streams, assigned only on the physical-printer
     * path.
     */
    private Printer imPrinterDPP;
    /**
     * The single output object every doPrint method writes to; each connection attempt replaces
     * it, so a reconnect during a job redirects the remaining output.
     */
    private PrinterConnector mPrinterDPP;
    /**
     * Vertical position, in printer dots, where the next box goes on the page-mode page being
     * built. Methods that open their own page reset it to 0, and each box adds its height
     * afterwards; doPrintPageEco, for example, sets 0, then 100 after the title, then 165 after
     * the first row.
     */
    public int valor;
    /**
     * Height in dots of the current variable-length box, computed from its text by
     * Utilities.CalculaAlcadaCamp and reused as block height, region height, frame height and
     * valor increment.
     */
    public int AlcadaCamp;
    /**
     * Height of the second text in the location box; 0 when there is none.
     */
    public int AlcadaDopCamp;

    /**
     * Wraps the raw Bluetooth streams for the library Printer. When the ProtocolAdapter reports
     * that protocol mode is active, data goes through channel 1 of that protocol, so the channel's
     * streams replace the raw ones; otherwise the raw streams are used directly. An IOException
     * from the adapter propagates to the caller, which reports it as a Bluetooth error.
     */
    Printer getPrinter(InputStream in, OutputStream out) throws IOException {

        ProtocolAdapter adapter = new ProtocolAdapter(in, out);

        if (adapter.isProtocolEnabled()) {
            ProtocolAdapter.Channel channel = adapter.getChannel(1);

            in = channel.getInputStream();
            out = channel.getOutputStream();

            return new Printer(in, out);
        }
        else {
            return new Printer(in, out);

        }

    }

    /**
     * Chooses the vendor from the device name by a case-insensitive substring test, checking
     * "star" first, so a name containing both markers yields "star". For example a name "XRPP-80"
     * lowercases to "xrpp-80", contains "rpp" and gives "rongta". A name matching neither leaves
     * fabric as it was.
     */
    private void setDeviceFabric(String deviceName) {
        if (deviceName.toLowerCase().contains("star"))
        {
            fabric = "star";
        }
        else if (deviceName.toLowerCase().contains("rpp"))
        {
            fabric = "rongta";
        }

    }

    /**
     * This and the next fields start from institution settings in onCreate and may then be
     * overridden per zone from getZonas_adjust; the print methods read these fields rather than
     * institucio, so zone overrides take effect everywhere.
     */
    private String codianulacio = "";
    private int pagcodibarres;
    private String anulcodibarres;
    private String modalitat;

    /**
     * When true, doPrintAnulacio leaves out the inverted heading band; onCreate forces it true
     * when the zone sets entitatAnulacio to "5".
     */
    private Boolean noprintRotulAnul = false;
    /**
     * Selects the key layout in doPrintAnulacio: "0" prints the key from UtlButlleti, "1" and "5"
     * print the denuncia's anulcod, "7" the bulletin number with a QR, "6" a QR key; any other
     * value falls through to the codianulacio "3" or "4" layouts.
     */
    private String entitatAnulacio = "0";
    private Denuncia denuncia;
    /**
     * Progress-dialog texts, resolved from resources in onCreate.
     */
    private String toast_connectada;
    private String toast_imprimii;
    private String toast_conectandoo;
    private String toast_impr_barcod;
    private String toast_impr_logo;
    private String toast_impr_dades;
    private String toast_impr_annul;
    private String toast_impr_textlegal;
    private String toast_impr_wait;
    /**
     * Supplies the app data directory for logo and legal-text images and the user printed on
     * receipts.
     */
    private Session session;
    private Configuration config;
    /**
     * Guards imprimir against running twice, since both the onCreate thread and the print_page
     * button can call it; onResume clears it for a new attempt.
     */
    private Boolean isPrint = false;
    /**
     * True between onResume and onStop; dismissProgress posts nothing while it is false.
     */
    private Boolean isActivityShow = false;
    /**
     * Set by the zone setting tipocodi = "curt"; doPrintAnulacio then prints the barcode number as
     * the cancellation key.
     */
    private Boolean isClauCurt = false;
    /**
     * Bluetooth link of the physical printer; closed in endPrint and onDestroy.
     */
    private IBluetoothConnector mBthConnector;
    /**
     * Holds the observable subscriptions made in onCreate and imprimir; disposing it in onDestroy
     * stops their callbacks from reaching a destroyed activity.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Prints the institution's fixed no-cancellation text as its own one-band page: a 33-dot
     * inverted band with the text centred in bold. Nothing is printed when the text is empty.
     * imprimir calls this for a "Z" ticket whose cancellation amount is empty or "0,00".
     */
    private void doPrintNoProcedeAnulacion() {
        if (institucio.getNoProcedeAnulacion().length() > 0) {
            valor = 0;
            mPrinterDPP.reset();
            mPrinterDPP.selectPageMode();
            mPrinterDPP.selectCodetable(13);


            mPrinterDPP.setBlock(33);



            // Region x 0, y valor, 565 wide, 33 high; valor was just set to 0 because this is a
            // fresh page.
            mPrinterDPP.setPageRegion(0, valor, 565, 33, 0);
            try {
                mPrinterDPP.setRectangleInverded(0, 0, 570, 33) ;
                mPrinterDPP.setPageXY(0, 4);
                mPrinterDPP.printTaggedText("{reset}{center}{b}" + institucio.getNoProcedeAnulacion() + "{br}","Cp1252");
                mPrinterDPP.drawPageRectangle(0, 0, 565, 33, 0x02);
                mPrinterDPP.resetInverted();
                valor = valor + 33;

                // printPage sends the composed page; selectStandardMode afterwards returns the
                // printer to line mode for the next section.
                mPrinterDPP.printPage();

                mPrinterDPP.feedPaper(10);
                mPrinterDPP.selectStandardMode();
            } catch (IOException ex) {

                ex.printStackTrace();
            }
        }
    }

    /**
     * Connects the printer for a print job and returns true on success, following the same
     * branches as connectBth but without updating the header. It runs on worker threads (the
     * onCreate thread and the print_page thread), and each call replaces mBthConnector,
     * imPrinterDPP or the vendor service, and mPrinterDPP. On failure an error dialog is posted
     * and false is returned, which stops the automatic print in onCreate.
     */
    private Boolean isImpressioVirtual(){
        boolean conn = false;
        try {
            if (!SingletonPrinter.getInstance().getPrinterDades().getImpresVirtual()) {
                mBthConnector = IBluetoothConnector.getConnector(PrinterActivityDPP.this);
                imPrinterDPP = getPrinter(mBthConnector.getInputStream(), mBthConnector.getOutputStream());

            }else {
                PrinterDades impresora = SingletonPrinter.getInstance().getPrinterDades();
                setDeviceFabric(impresora.getName());
                switch (fabric){
                    case "star":
                        printerManager = new PrinterManager(getApplicationContext(), impresora.getPortName());
                        break;
                    case "rongta":
                        rongtaPrinterService = new RongtaPrinterService(getApplicationContext(), impresora.getMac());
                        break;
                }
            }
            mPrinterDPP = new PrinterConnector(getApplicationContext(), imPrinterDPP, 1);
            Message msg = new Message();
            msg.obj = "OK";
            msg.what = 1;
            // Handled on the main thread; in mode "R" it clicks the receipt button, so the receipt
            // starts only after this connection succeeds.
            mHandlerBluetooth.sendMessage(msg);

            conn = true;
        } catch (IOException e) {
            if (e.getMessage().equals("socket closed")) {
                error(R.drawable.bluetooth, getApplicationContext().getResources().getString(R.string.error_impresio));
            } else {
                error(R.drawable.bluetooth, e.getMessage());

            }
        }catch (Exception e) {
            error(R.drawable.bluetooth, e.getMessage());
        }
        return conn;
    }


    /**
     * Finishes a job on the main thread, since it is reached only through Runnables posted to
     * mHandler: it clears the per-job singletons, closes the Bluetooth link and, 500 ms later,
     * opens Principal above a cleared back stack and finishes this activity.
     */
    final void endPrint(){
        dismissProgress();
        InfraccioBBDD.crida = "S";
        Intent i = new Intent(PrinterActivityDPP.this, Principal.class);
        // The virtual flag is cleared so the next job starts as a physical-printer job unless the
        // flag is set again.
        SingletonPrinter.getInstance().getPrinterDades().setImpresVirtual(false);
        SingletonDenuncia.getInstance().resetDenuncia();
        SingletonCercadorMatricula.getInstance().reset();
        try {
            // Closing is attempted only when a physical connection was opened; an IOException is
            // logged and the navigation still happens.
            if (mBthConnector != null)  mBthConnector.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only "Z" tickets carry the postPrint extra; for other types Principal receives none.
        if(NovaDenTab.TipusButlleti.equals("Z")) {
            i.putExtra("postPrint", true);
        }
        // CLEAR_TOP removes every activity above an existing Principal instance, including this
        // one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A new Handler here binds to the main looper because endPrint runs on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(i);
                finishActivity();
            }
        }, 500);

    }

    private void finishActivity(){
        finish();
    }

    /**
     * Enables the ticket button and lets the "B" branch of mHandlerBluetooth click it.
     */
    private void printerConectant() {
        print_page.setEnabled(true);
        isPrinterConectant = true;
    }

    /**
     * Restores the app language from getCodidioma before the activity pauses, undoing the print
     * language onCreate may have applied, so the next screen is shown in the app language.
     */
    @Override
    protected void onPause() {
        config = new Configuration();
        config.locale = new Locale(idiomaSingleton.getCodidioma());
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        super.onPause();
    }

    /**
     * Copied from the denuncia in onCreate. With type "S" it switches to the convivencia act
     * titles and drops the amount and agent boxes; on its own it also drops the payment strip and
     * the discount deadline line.
     */
    private boolean isConvivencia2 = false;
    /**
     * Sets up the job in a fixed order: singletons, the Bluetooth result handler, labels, the
     * print language, the reference extra, institution defaults plus zone overrides, the buttons
     * and the vendor error subscription, and only then the connecting thread, because that
     * thread's success message and print calls use all of these.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.printer);
        SingletonMenu singleton = SingletonMenu.getInstance();
        institucio = SingletonInstitucion.getInstance().getInstitucio();

        denuncia = SingletonDenuncia.getInstance().getDenuncia();


        session = SessionSingleton.getInstance().getSession();
        singleton.init();

        // Receives the result of isImpressioVirtual on the main thread. A what other than 1 sets
        // RESULT_CANCELED; with 1, mode "R" clicks the receipt button and mode "B" clicks
        // print_page only when it is connected and clickable. Exceptions from the clicks are
        // swallowed.
        mHandlerBluetooth = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 1){
                    Intent it = new Intent();
                    setResult(RESULT_CANCELED, it);
                }else {
                    try {
                        if (Principal.Imprimeix.equals("R")) {
                            print_rebut.performClick();
                        }else if (Principal.Imprimeix.equals("B") && isPrinterConectant && print_page.isClickable()) {
                            print_page.performClick();
                        }
                    } catch (Exception e) {
                    }
                }
                super.handleMessage(msg);
            }
        };

        // Read before the print language is applied further down, so these progress texts follow
        // the locale active when onCreate began.
        toast_connectada = getApplicationContext().getResources().getString(R.string.prn_impconnectada);
        toast_imprimii = getApplicationContext().getResources().getString(R.string.printing_page);
        toast_conectandoo = getApplicationContext().getResources().getString(R.string.connecting);
        toast_impr_barcod = getApplicationContext().getResources().getString(R.string.printing_barcode);
        toast_impr_logo = getApplicationContext().getResources().getString(R.string.print_logo);
        toast_impr_dades = getApplicationContext().getResources().getString(R.string.print_dades);
        toast_impr_annul = getApplicationContext().getResources().getString(R.string.printing_anulacion);
        toast_impr_textlegal = getApplicationContext().getResources().getString(R.string.printing_textlegal);
        toast_impr_wait = getApplicationContext().getResources().getString(R.string.please_wait);

        // A non-empty print language switches the base context's resources for the rest of this
        // activity, so the getString calls in the print methods return labels in that language;
        // onPause and onDestroy put the app language back.
        if (idiomaSingleton.getPrint_idioma() != null) {
            if (!idiomaSingleton.getPrint_idioma().equals("")) {
                config = new Configuration();
                config.locale = new Locale(idiomaSingleton.getPrint_idioma());
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                idiomaSingleton.initPrint_idioma();

            }
        }

        // ref_pag, when present, becomes strRefPag, which doPrintRebut prints as an extra
        // reference box.
        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.get("ref_pag") != null) {
            strRefPag = extras.getString("ref_pag");
        }

        // Institution defaults; the zone block below may replace any of them.
        codianulacio = institucio.getCodiAnulacio();
        pagcodibarres = institucio.getPagCodiBarres();
        anulcodibarres = institucio.getCodiBarresAnulacio();
        modalitat = institucio.getPagModalitat();
        noprintRotulAnul = institucio.isNoPrintRotulAnulacio();

        // The cancellation entity and the convivencia flag come from the denuncia, not from the
        // institution.
        entitatAnulacio = denuncia.getEntitatCodiAnulacio();
        isConvivencia2 = denuncia.isConvivencia2();

        // Zone overrides: Utilities.isSameZona returns, for the denuncia's zone, an array of
        // objects whose first key names a setting. They are applied in array order, so a later
        // entry wins. Example: [{"entitatanulacio":"5"},{"noprintRotulAnul":"0"}] first forces
        // noprintRotulAnul true, then the second entry sets it back to false. Unknown keys are
        // ignored.
        if (institucio.getZonas_adjust().length() > 0) {
            JSONObject obj;
            JSONArray objArray = null;
            String zonesAdjust = institucio.getZonas_adjust();
            objArray = Utilities.isSameZona(denuncia.getZona(), zonesAdjust);
            String key = null;
            String value = null;
            if (objArray != null) {
                for (int i = 0; i < objArray.length(); i++) {
                    try {
                        obj = objArray.getJSONObject(i);
                        // Only the first key of each object is read; further keys in the same
                        // object are ignored.
                        key = obj.keys().next();
                        switch (key) {
                            case "codianulacio":
                                codianulacio = obj.getString(key);
                                break;
                            case "pagcodibarres":
                                pagcodibarres = Integer.valueOf(obj.getString(key));
                                break;
                            case "modalitat":
                                modalitat = obj.getString(key);
                                break;
                            case "anulcodibarres":
                                anulcodibarres = obj.getString(key);
                                break;
                            case "noprintRotulAnul":
                                // Only the exact string "1" enables the flag; any other value
                                // disables it.
                                noprintRotulAnul = obj.getString(key).equals("1");
                                break;
                            case "entitatanulacio":
                                entitatAnulacio = obj.getString(key);
                                if (entitatAnulacio.equals("5")){
                                    noprintRotulAnul = true;
                                }
                                break;
                            case "tipocodi":
                                value = obj.getString(key);
                                if (value.equals("curt")) {
                                    isClauCurt = true;
                                    // A short key ("curt") replaces the denuncia's barcode number
                                    // with its identification in place, which changes what
                                    // doPrintBarcode and doPrintAnulacio print later.
                                    denuncia.setBarCodeNumber(denuncia.getIdentificacio());
                                }
                                break;
                        }
                        value = obj.getString(key);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        print_page = (Button)findViewById(R.id.print_page);
        print_rebut = (Button)findViewById(R.id.print_rebut);
        // Stays disabled until printerConectant enables it.
        print_page.setEnabled(false);


        // Principal.Imprimeix picks the job: "R" enables the receipt button, "B" disables the
        // receipt button and leaves the ticket button to printerConectant, and anything else
        // disables both and only shows the connected toast.
        if (Principal.Imprimeix.equals("R")) {
            print_page.setEnabled(false);
            print_rebut.setEnabled(true);
        } else if (Principal.Imprimeix.equals("B")) {
            print_rebut.setEnabled(false);
        } else {
            print_page.setEnabled(false);
            print_rebut.setEnabled(false);
            Toast.makeText(getApplicationContext(),toast_connectada,Toast.LENGTH_LONG).show();
        }

        // Disables itself before starting so further taps are ignored, then connects and prints on
        // a worker thread; imprimir's isPrint check also stops a second run within the same
        // resume.
        findViewById(R.id.print_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print_page.setEnabled(false);
                Thread t1 = new Thread() {
                    public void run() {
                        isImpressioVirtual();
                        imprimir();
                    }
                };
                t1.start();
            }
        });
        // Prints the payment receipt on a worker thread: the logo first, then either a single
        // parking receipt when getTicketAparcare() is "OK", or two copies of doPrintRebut with the
        // logo printed again between them. Afterwards it opens Ticket for the parking case or
        // Principal otherwise.
        findViewById(R.id.print_rebut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                print_rebut.setEnabled(false);
                Thread t3 = new Thread() {
                    public void run() {
                        showProgress(toast_imprimii);
                        try {
                            // printHeaderImage creates a physical connector when mPrinterDPP is
                            // still null, so the receipt can start even if the connecting code has
                            // not yet assigned one; with no logo file it prints nothing and
                            // creates nothing.
                            printHeaderImage();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        String terminal = denuncia.getTicketAparcare();
                        try {

                            if(terminal.equals("OK")){
                                doPrintRebutAparcare();
                            }else {
                                doPrintRebut();
                                printHeaderImage();
                                doPrintRebut();
                            }

                        } catch (Exception e) {
                            // Any exception from the branch above falls back to printing the
                            // two-copy receipt.
                            doPrintRebut();
                            try {
                                printHeaderImage();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                            doPrintRebut();
                        }
                        // A virtual printer (Star, Rongta) only prints the image the blocks make.
                        if (SingletonPrinter.getInstance().getPrinterDades().getImpresVirtual()) mPrinterDPP.createImage();
                        dismissProgress();

                        // The destination follows the same flag; this path opens the next screen
                        // directly instead of going through endPrint.
                        if(terminal.equals("OK")){
                            Intent intent = new Intent(PrinterActivityDPP.this, Ticket.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(PrinterActivityDPP.this, Principal.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                };
                t3.start();
            }
        });


        // An "errorBluetooth" emission from PrinterManager resets the printer selection and sends
        // the user to ScanActivity to pick a printer again, closing this screen.
        mDisposables.add(PrinterManager.pObservable.subscribe(s -> {
            if (s.equals("errorBluetooth")) {
                PrinterDatabaseManager db = new PrinterDatabaseManager(getApplicationContext());
                SingletonPrinter.getInstance().init();
                Intent intent = new Intent(this, ScanActivity.class);
                startActivity(intent);
                finish();
            }
        }));
        print_page.setEnabled(false);
        // The ticket ("B") starts printing by itself as soon as the activity is created, without
        // a button press. In the other modes only the connection is made: for "R" its message
        // presses the receipt button.
        Thread t = new Thread(new Runnable() {
            public void run() {
                // isImpressioVirtual comes first in the && so the connection is made in every
                // mode; with the operands swapped, modes other than "B" would never connect and
                // mode "R" would never receive its success message.
                if (isImpressioVirtual() && Principal.Imprimeix.equals("B")) imprimir();

            }
        });
        t.start();
    }

    /**
     * Prints the full ticket once per resume, in this order: logo, main page, barcode, instructor
     * text, cancellation block or its no-cancellation notice, signatures, alcohol diligence, legal
     * text and QR, then schedules endPrint and feeds the paper out.
     */
    private void imprimir() {
        if (isPrint) {
            return;
        }
        isPrint = true;

        // The barcode and cancellation choices use this NovaDenTab value, while the signature and
        // legal-text choices below read the denuncia's own type.
        String tipusButlleti = NovaDenTab.TipusButlleti;

        showProgress(toast_impr_logo);
        try {
            printHeaderImage();
        } catch (IOException e) {
            e.printStackTrace();
        }

        showProgress(toast_impr_dades);
        doPrintPageEco();

        // The barcode section is skipped for judicial denuncias, for institutions with
        // pagcodibarres 0, and for convivencia acts (type "S" with isConvivencia2).
        if (denuncia.getIsJudicial() != 1 && pagcodibarres != 0
                && (!denuncia.getTipusbutlleti().equals("S") || !isConvivencia2)) {
            showProgress(toast_impr_barcod);
            // Of the three cases only the first ignores the alcohol diligence number: a "Z" ticket
            // in modalitat "3" with no final cancellation time and codianulacio other than "2"
            // gets a barcode, while every other denuncia gets one only when it has no diligence
            // number. The second test implies the third, so both lead to the same call.
            if (tipusButlleti.equals("Z") && modalitat.equals("3") && denuncia.getTiempoFinalAnulacion().length()==0 && !codianulacio.equals("2")) {
                doPrintBarcode();
            } else if (codianulacio.equals("2") && anulcodibarres.equals("1") && (denuncia.getNumeroDiligenciaAlcoholemia() == null || denuncia.getNumeroDiligenciaAlcoholemia().equals(""))) {
                doPrintBarcode();
            } else if (denuncia.getNumeroDiligenciaAlcoholemia() == null || denuncia.getNumeroDiligenciaAlcoholemia().equals("")) {
                doPrintBarcode();
            }
        }
        // Instructor text, when configured, is printed in small type followed by a 384-dot rule.
        String instructorZb = institucio.getInstructorZb();
        if (instructorZb.length() > 0) {
            doPrintStandardText(instructorZb);
            doPrintSeparator(384);
        }

        // Only the exact strings "" and "0,00" count as no amount; any other value, "0.00"
        // included, goes to the full cancellation block.
        if (tipusButlleti.equals("Z")) {
            if (denuncia.getZbimpanul().equals("") || denuncia.getZbimpanul().equals("0,00")) {
                doPrintNoProcedeAnulacion();
            } else {
                showProgress(toast_impr_annul);
                doPrintAnulacio();
            }
        }


        // Signatures here apply to "Z" tickets only; the other types get theirs inside
        // doPrintPageEco. A SignaturaDigital of "1" prints the captured images, null or "0" an
        // empty signature box, and any other value nothing; exceptions are dropped.
        try {
            String signaturaDigital = institucio.getSignaturaDigital();
            if (signaturaDigital != null && signaturaDigital.equals("1") && denuncia.getTipusbutlleti().equals("Z")) {
                doPrintSignaturaIMG();
            } else if ((signaturaDigital == null || signaturaDigital.equals("0")) && denuncia.getTipusbutlleti().equals("Z")) {
                doPrintSignatura();
            }
        } catch (Exception ex) {
        }

        // The diligence page follows only when the denuncia carries a diligence number.
        String numeroDiligencia = denuncia.getNumeroDiligenciaAlcoholemia();
        if (numeroDiligencia.length() > 0) {
            doPrintDiligencia();
        }

        // Type "G" uses the Grua variant of the legal text; every other type uses the general one.
        if (institucio.isOpc_textLegal()) {
            showProgress(toast_impr_textlegal);
            if (!denuncia.getTipusbutlleti().equals("G")) {
                doPrintTextLegalImg();
            } else {
                doPrintTextLegalImgGrua();
            }
        }

        // The QR is printed only when the institution has a non-empty CodiQr; failures are logged
        // and the job continues.
        try {
            if (institucio.getCodiQr() != null && !institucio.getCodiQr().equals(""))
                doPrintQrCode();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Virtual printers finish asynchronously, so endPrint waits for the vendor service to emit
        // on its pObservable, subscribed before createImage sends the image. An "error" emission
        // also runs PrinterDatabaseManager.Delete(). The physical-printer path ends 2.5 s after
        // the last data was sent.
        if (SingletonPrinter.getInstance().getPrinterDades().getImpresVirtual()) {
            if (fabric.equals("star")) {
                // Every emission, success or "error", resets SingletonPrinter and schedules
                // endPrint 2.5 s later, so the screen closes either way.
                mDisposables.add(PrinterManager.pObservable.subscribe(s -> {
                    SingletonPrinter.getInstance().init();
                    if(s.equals("error") ) {
                        PrinterDatabaseManager db = new PrinterDatabaseManager(getApplicationContext());
                        db.Delete();
                    }
                    Runnable endPrintTask = new Runnable() {
                        @Override
                        public void run() {
                            endPrint();
                        }
                    };
                    mHandler.postDelayed(endPrintTask,2500);
                }));
            }else if (fabric.equals("rongta")) {
                mDisposables.add(RongtaPrinterService.pObservable.subscribe(s -> {
                    SingletonPrinter.getInstance().init();
                    if(s.equals("error") ) {
                        PrinterDatabaseManager db = new PrinterDatabaseManager(getApplicationContext());
                        db.Delete();
                    }
                    Runnable endPrintTask = new Runnable() {
                        @Override
                        public void run() {
                            endPrint();
                        }
                    };
                    mHandler.postDelayed(endPrintTask,2500);
                }));
            }
        }else {
            Runnable endPrintTask = new Runnable() {
                @Override
                public void run() {
                    endPrint();
                }
            };
            mHandler.postDelayed(endPrintTask,2500);
        }
        mPrinterDPP.createImage();
        doFeedPaperFinal();
    }

    private void netegaMatricula() {
        denuncia.setMatricula("");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Each resume clears isPrint so a new print attempt is possible and, 500 ms later, runs
     * mConnectThread's body on the main thread. The try/catch covers only posting the Runnable,
     * not the code it runs later.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPrint = false;
        SingletonMenu.getInstance().init();

        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mConnectThread.run();
                }
            }, 500);
        } catch (Exception e) {
        }
        isActivityShow = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBthConnector != null) {
            try {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 3500);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // From here dismissProgress stops posting dismissals until the next onResume.
        isActivityShow = false;

    }

    /**
     * Callers check mBthConnector for null first, as onDestroy does.
     */
    private void closeBluetoothConnector() throws IOException {
        mBthConnector.close();
    }


    /**
     * Disposes the subscriptions before anything else so a late vendor emission cannot schedule
     * endPrint on a destroyed activity, then closes the Bluetooth link and restores the app
     * language.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mDisposables.dispose();
        if (mBthConnector != null) {
            try {
                closeBluetoothConnector();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        config = new Configuration();
        config.locale = new Locale(idiomaSingleton.getCodidioma());
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Callable from worker threads: the checks run on the caller's thread, and the dialog is
     * created inside a Runnable posted to mHandler with a 500 ms delay, which first dismisses any
     * dialog still showing. Because of that delay, a dismissProgress issued within 500 ms of this
     * call finds no dialog to close.
     */
    private void showProgress(final String msg) {
        try {
            if (this.isFinishing()) {
                return;
            }
            if (isDestroyed()) return;

            PrinterActivityDPP thisContext = this;
            Runnable mtoast = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Rechecked inside the Runnable because the activity may start finishing
                        // during the delay.
                        if (!thisContext.isFinishing()) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
                            mProgressDialog = ProgressDialog.show(thisContext, toast_impr_wait, msg, true);
                        }
                    } catch (Exception ex) {

                    }
                }
            };
            try {
                mHandler.postDelayed(mtoast, 500);
            } catch (Exception e) {
            }
        } catch (Exception e) {
            // Any failure while scheduling is written to the app log with the session.
            Utilities.escriureLog("PrinterDPP Err " + e.getMessage(), session);
        }
    }

    private void showProgress(int resId) {
        showProgress(getString(resId));
    }

    /**
     * The visibility checks run on the calling thread; the dismissal itself is posted to the main
     * thread.
     */
    private void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing() && isActivityShow) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                }
            });
        }
    }


    /**
     * Prints the printer's self-test page; an IOException shows the error dialog, which finishes
     * the activity when dismissed.
     */
    @SuppressWarnings("unused")
    private void doPrintSelfTest() {
        try {
            mPrinterDPP.printSelfTest();
        } catch (IOException ex) {
            error(R.drawable.selftest, getString(R.string.failed_print_self_test) + ". " + ex.getMessage());
        }
    }



    /**
     * Prints the institution logo in standard mode: logoBN.png under the app data directory is
     * tried first, then logo.png. Without either file nothing is printed and no connection is
     * made. The image is framed by paper feeds of 20 before and after.
     */
    public void printHeaderImage() throws IOException {
        Bitmap image = BitmapFactory.decodeFile(session.getArrelApp_dades()+"logoBN.png");
        if(image == null){
            image = BitmapFactory.decodeFile(session.getArrelApp_dades()+"logo.png");
        }


        if (image != null) {

            int width = image.getWidth();
            int height = image.getHeight();

            int[] pixels = new int[width * height];
            image.getPixels(pixels, 0, width, 0, 0, width, height);



            // Opens a physical Bluetooth connection only when none exists yet; an existing
            // mPrinterDPP, physical or virtual, is kept.
            if(mPrinterDPP == null){
                mBthConnector = IBluetoothConnector.getConnector(this);
                imPrinterDPP = getPrinter(mBthConnector.getInputStream(), mBthConnector.getOutputStream());
                mPrinterDPP = new PrinterConnector(getApplicationContext(), imPrinterDPP, 1);
            }




            mPrinterDPP.reset();
            mPrinterDPP.feedPaper(20);


            mPrinterDPP.printImage(image, 1, true);
            mPrinterDPP.feedPaper(20);
        }
    }



    /**
     * Prints the stored signature images in a layout chosen by how many were found: one spans the
     * full 565-dot width, two sit side by side in 282-dot halves, three are resized to 191x191 and
     * placed in 188-dot thirds, and four are printed as two rows of two. Each cell has a 40-dot
     * caption band. For "Z" tickets each row is its own page; for other types the rows go into the
     * page doPrintPageEco has open and advance valor. When no usable image results, it falls back
     * to doPrintSignatura for "Z" or requadreFirmesPol otherwise.
     */
    private void doPrintSignaturaIMG () {
        String nomAgent = "";
        // Signatures are appended in a fixed order (agent 1, denounced person, agent 2, other
        // agent), which fixes their left-to-right position and row.
        List<AgentsFirmes> bit_firmes = new ArrayList<>();
        // Reused as the caption of each signature; the first agent's caption is this label
        // followed by the denuncia's agent code.
        String firma_agent = getString(R.string.firma_agent);
        int numfirmes = 0;

        byte[] firma_a1 = null;
        byte[] firma_a2 = null;
        byte[] firma_d = null;
        byte[] firma_altra = null;

        Bitmap bit_a1 = null;
        Bitmap bit_a2 = null;
        Bitmap bit_d = null;
        Bitmap bit_altra = null;
        try {

            // getFirma returns null when that signature was not stored, and the entry is then left
            // out of the count.
            firma_a1 = IniciBBDD.gb.getFirma("firmaAgent1",denuncia.getButlleti());
           if (firma_a1 != null){
               bit_a1 = BitmapLoader.getImage(firma_a1);
               firma_agent += denuncia.getCodiagent();
               bit_firmes.add(new AgentsFirmes(bit_a1, firma_agent));
               numfirmes++;
           }

            firma_d = IniciBBDD.gb.getFirma("firmaDenunciat",denuncia.getButlleti());
            if (firma_d != null){
                bit_d = BitmapLoader.getImage(firma_d);
                firma_agent = getString(R.string.firma_infractor);
                bit_firmes.add(new AgentsFirmes(bit_d, firma_agent));
                numfirmes++;
            }

            firma_a2 = IniciBBDD.gb.getFirma("firmaAgent2",denuncia.getButlleti());
            if (firma_a2 != null){
                bit_a2 = BitmapLoader.getImage(firma_a2);
                nomAgent = IniciBBDD.gb.getCodiAgent(denuncia.getButlleti());
                firma_agent = getString(R.string.firma_agent) + nomAgent;
                bit_firmes.add(new AgentsFirmes(bit_a2, firma_agent));
                numfirmes++;
            }


            firma_altra = IniciBBDD.gb.getFirma("firmaAltreAgent",denuncia.getButlleti());
            if (firma_altra != null){
                bit_altra = BitmapLoader.getImage(firma_altra);
                firma_agent = getString(R.string.pa_agent);
                nomAgent = firma_agent + " " + denuncia.getAltre_agent();
                bit_firmes.add(new AgentsFirmes(bit_altra, nomAgent));
                numfirmes++;
            }

        }catch (Exception ex){
            // A failure stops collecting; signatures already added are still printed and numfirmes
            // counts only those.
            Log.e("Firma error", Log.getStackTraceString(ex));
        }
        if (numfirmes == 2){
            AgentsFirmes a1 = bit_firmes.get(0);
            AgentsFirmes a2 = bit_firmes.get(1);

            Bitmap imgCombinada = null;

            // Both images must be present before combining; otherwise imgCombinada stays null and
            // the fallback box is printed instead.
            if (a1.getBit_agent() != null && a2.getBit_agent() != null) {
                imgCombinada = BitmapLoader.combineImages(a1.getBit_agent(), a2.getBit_agent());
            }

            if (imgCombinada != null) {
                int width = imgCombinada.getWidth();
                int height = imgCombinada.getHeight();
                int[] pixels = new int[width * height];
                imgCombinada.getPixels(pixels, 0, width, 0, 0, width, height);

                try {
                    mPrinterDPP.reset();
                    // A "Z" ticket prints signatures on a page of their own, so the page is opened
                    // and valor restarted at 0; other types keep drawing below the boxes already
                    // placed by doPrintPageEco.
                    if (denuncia.getTipusbutlleti().equals("Z")) {
                        mPrinterDPP.selectPageMode();
                        mPrinterDPP.selectCodetable(13);
                        valor = 0;
                        mPrinterDPP.feedPaper(20);
                    }

                    // A 300-dot block: outer frames split the width into two 282-dot cells, and a
                    // 40-dot frame at the top of each cell holds its caption.
                    mPrinterDPP.setBlock(300);
                    mPrinterDPP.setPageRegion(0, valor, 565, 300, 0);
                    mPrinterDPP.setPageXY(0, 4);
                    mPrinterDPP.printImage(imgCombinada, 0, true);

                    mPrinterDPP.drawPageFrame(0, 0, 282, 300, 0x01, 0x01);
                    mPrinterDPP.drawPageFrame(282, 0, 282, 300, 0x01, 0x01);

                    mPrinterDPP.drawPageFrame(0, 0, 282, 40, 0x01, 0x01);
                    mPrinterDPP.drawPageFrame(282, 0, 282, 40, 0x01, 0x01);

                    // Captions get their own regions 10 dots below the block's top, one per cell,
                    // at x 0 and x 282.
                    mPrinterDPP.setPageRegion(0, valor + 10, 282, 40, 0);
                    mPrinterDPP.printTaggedText("{reset}{center}{b}" + a1.getNom_agent() + "{br}", "Cp1252");
                    mPrinterDPP.setPageRegion(282, valor + 10, 282, 40, 0);
                    mPrinterDPP.printTaggedText("{reset}{center}{b}" + a2.getNom_agent() + "{br}", "Cp1252");




                    // Only a "Z" ticket flushes its own page here; otherwise valor moves 300 dots
                    // down for the next box in the main page.
                    if (denuncia.getTipusbutlleti().equals("Z")) {
                        mPrinterDPP.feedPaper(20);
                        mPrinterDPP.printPage();
                        mPrinterDPP.reset();
                        mPrinterDPP.selectStandardMode();

                    } else {
                        valor = valor + 300;
                    }
                } catch (IOException ex) {
                    error(R.drawable.image, getString(R.string.failed_print_image) + ". " + ex.getMessage());
                }
            } else {
                if (denuncia.getTipusbutlleti().equals("Z")){
                    doPrintSignatura();
                }else{
                    requadreFirmesPol();
                }
            }

        }else if (numfirmes == 4){
            // With four signatures the first two form the top row and the last two the bottom row.
            // For non-"Z" types the second row lands below the first because the first row
            // advanced valor; for "Z" each row is a separate page.
            AgentsFirmes a1 = bit_firmes.get(0);
            AgentsFirmes a2 = bit_firmes.get(1);
            AgentsFirmes a3 = bit_firmes.get(2);
            AgentsFirmes a4 = bit_firmes.get(3);

            Bitmap imgCombinada1 = null, imgCombinada2 = null;

            if (a1.getBit_agent() != null && a2.getBit_agent() != null) {
                imgCombinada1 = BitmapLoader.combineImages(a1.getBit_agent(), a2.getBit_agent());
            }
            if (a3.getBit_agent() != null && a4.getBit_agent() != null) {
                imgCombinada2 = BitmapLoader.combineImages(a3.getBit_agent(), a4.getBit_agent());
            }

           if (imgCombinada1 != null) {
                int width = imgCombinada1.getWidth();
                int height = imgCombinada1.getHeight();
                int[] pixels = new int[width * height];
                imgCombinada1.getPixels(pixels, 0, width, 0, 0, width, height);

                try {
                    mPrinterDPP.reset();
                    if (denuncia.getTipusbutlleti().equals("Z")) {
                        mPrinterDPP.selectPageMode();
                        mPrinterDPP.selectCodetable(13);
                        valor = 0;
                        mPrinterDPP.feedPaper(20);
                    }

                    mPrinterDPP.setBlock(300);
                    mPrinterDPP.setPageRegion(0, valor, 565, 300, 0);
                    mPrinterDPP.setPageXY(0, 4);
                    mPrinterDPP.printImage(imgCombinada1, 0, true);

                    mPrinterDPP.drawPageFrame(0, 0, 282, 300, 0x01, 0x01);
                    mPrinterDPP.drawPageFrame(282, 0, 282, 300, 0x01, 0x01);

                    mPrinterDPP.drawPageFrame(0, 0, 282, 40, 0x01, 0x01);
                    mPrinterDPP.drawPageFrame(282, 0, 282, 40, 0x01, 0x01);

                    mPrinterDPP.setPageRegion(0, valor + 10, 282, 40, 0);
                    mPrinterDPP.printTaggedText("{reset}{center}{b}" + a1.getNom_agent() + "{br}", "Cp1252");
                    mPrinterDPP.setPageRegion(282, valor + 10, 282, 40, 0);
                    mPrinterDPP.printTaggedText("{reset}{center}{b}" + a2.getNom_agent() + "{br}", "Cp1252");




                    if (denuncia.getTipusbutlleti().equals("Z")) {
                        mPrinterDPP.feedPaper(20);
                        mPrinterDPP.printPage();
                        mPrinterDPP.reset();
                        mPrinterDPP.selectStandardMode();

                    } else {
                        valor = valor + 300;
                    }
                } catch (IOException ex) {
                    error(R.drawable.image, getString(R.string.failed_print_image) + ". " + ex.getMessage());
                }
            } else {
                // If the first pair cannot be combined its fallback box is printed and the second
                // pair is still tried.
                if (denuncia.getTipusbutlleti().equals("Z")){
                    doPrintSignatura();
                }else{
                    requadreFirmesPol();
                }
            }
            if (imgCombinada2 != null) {
                int width = imgCombinada2.getWidth();
                int height = imgCombinada2.getHeight();
                int[] pixels = new int[width * height];
                imgCombinada2.getPixels(pixels, 0, width, 0, 0, width, height);

                try {
                    mPrinterDPP.reset();
                    if (denuncia.getTipusbutlleti().equals("Z")) {
                        mPrinterDPP.selectPageMode();
                        mPrinterDPP.selectCodetable(13);
                        valor = 0;
                        mPrinterDPP.feedPaper(20);
                    }

                    mPrinterDPP.setBlock(300);
                    mPrinterDPP.setPageRegion(0, valor, 565, 300, 0);
                    mPrinterDPP.setPageXY(0, 4);
                    mPrinterDPP.printImage(imgCombinada2, 0, true);

                    mPrinterDPP.drawPageFrame(0, 0, 282, 300, 0x01, 0x01);
                    mPrinterDPP.drawPageFrame(282, 0, 282, 300, 0x01, 0x01);

                    mPrinterDPP.drawPageFrame(0, 0, 282, 40, 0x01, 0x01);
                    mPrinterDPP.drawPageFrame(282, 0, 282, 40, 0x01, 0x01);

                    mPrinterDPP.setPageRegion(0, valor + 10, 282, 40, 0);
                    mPrinterDPP.printTaggedText("{reset}{center}{b}" + a3.getNom_agent() + "{br}", "Cp1252");
                    mPrinterDPP.setPageRegion(282, valor + 10, 282, 40, 0);
                    mPrinterDPP.printTaggedText("{reset}{center}{b}" + a4.getNom_agent() + "{br}", "Cp1252");




                    if (denuncia.getTipusbutlleti().equals("Z")) {
                        mPrinterDPP.feedPaper(20);
                        mPrinterDPP.printPage();
                        mPrinterDPP.reset();
                        mPrinterDPP.selectStandardMode();

                    } else {
                        valor = valor + 300;
                    }
                } catch (IOException ex) {
                    error(R.drawable.image, getString(R.string.failed_print_image) + ". " + ex.getMessage());
                }
            } else {
                if (denuncia.getTipusbutlleti().equals("Z")){
                    doPrintSignatura();
                }else{
                    requadreFirmesPol();
                }
            }
        }else if (numfirmes == 3){
            AgentsFirmes a1 = bit_firmes.get(0);
            AgentsFirmes a2 = bit_firmes.get(1);
            AgentsFirmes a3 = bit_firmes.get(2);

            // Each image is scaled to 191x191 before combining so three fit side by side across
            // the page.
            Bitmap a1_resize = BitmapLoader.getResizedBitmap(a1.getBit_agent(), 191,191);
            Bitmap a2_resize = BitmapLoader.getResizedBitmap(a2.getBit_agent(), 191,191);
            Bitmap a3_resize = BitmapLoader.getResizedBitmap(a3.getBit_agent(), 191,191);

            // combineImages is applied twice, first to images one and two and then to that result
            // and image three.
            Bitmap imgCombinada = BitmapLoader.combineImages(BitmapLoader.combineImages(a1_resize, a2_resize), a3_resize);

            if (imgCombinada != null) {
                String codi_agent = IniciBBDD.gb.getCodiAgent(denuncia.getButlleti());
                int width = imgCombinada.getWidth();
                int height = imgCombinada.getHeight();
                int[] pixels = new int[width * height];
                imgCombinada.getPixels(pixels, 0, width, 0, 0, width, height);

                try {
                    mPrinterDPP.reset();
                    if (denuncia.getTipusbutlleti().equals("Z")) {
                        mPrinterDPP.selectPageMode();
                        mPrinterDPP.selectCodetable(13);
                        valor = 0;
                        mPrinterDPP.feedPaper(20);
                    }

                    // The three-signature block is 200 dots high instead of 300, and non-"Z" types
                    // advance valor by 200 accordingly.
                    mPrinterDPP.setBlock(200);
                    mPrinterDPP.setPageRegion(0, valor, 565, 200, 0);
                    mPrinterDPP.setPageXY(0, 4);
                    mPrinterDPP.printImage(imgCombinada, 0, true);

                    // Three 188-dot columns at x 0, 188 and 376 cover 564 dots of the 565-dot
                    // region, each with a 40-dot caption band.
                    mPrinterDPP.drawPageFrame(0, 0, 188, 200, 0x01, 0x01);
                    mPrinterDPP.drawPageFrame(188, 0, 188, 200, 0x01, 0x01);
                    mPrinterDPP.drawPageFrame(376, 0, 188, 200, 0x01, 0x01);

                    mPrinterDPP.drawPageFrame(0, 0, 188, 40, 0x01, 0x01);
                    mPrinterDPP.drawPageFrame(188, 0, 188, 40, 0x01, 0x01);
                    mPrinterDPP.drawPageFrame(376, 0, 188, 40, 0x01, 0x01);

                    mPrinterDPP.setPageRegion(0, valor + 10, 188, 40, 0);
                    mPrinterDPP.printTaggedText("{reset}{center}{b}" + a1.getNom_agent() + "{br}", "Cp1252");
                    mPrinterDPP.setPageRegion(188, valor + 10, 188, 40, 0);
                    mPrinterDPP.printTaggedText("{reset}{center}{b}" + a2.getNom_agent() + "{br}", "Cp1252");
                    mPrinterDPP.setPageRegion(376, valor + 10, 188, 40, 0);
                    mPrinterDPP.printTaggedText("{reset}{center}{b}" + a3.getNom_agent() + "{br}", "Cp1252");




                    if (denuncia.getTipusbutlleti().equals("Z")) {
                        mPrinterDPP.feedPaper(20);
                        mPrinterDPP.printPage();
                        mPrinterDPP.reset();
                        mPrinterDPP.selectStandardMode();

                    } else {
                        valor = valor + 200;
                    }
                } catch (IOException ex) {
                    error(R.drawable.image, getString(R.string.failed_print_image) + ". " + ex.getMessage());
                }
            } else {
                if (denuncia.getTipusbutlleti().equals("Z")){
                    doPrintSignatura();
                }else{
                    requadreFirmesPol();
                }
            }
        }else if (numfirmes == 1){
            // A single signature spans the full width with one 565-dot frame and a full-width
            // caption band.
            AgentsFirmes a1 = bit_firmes.get(0);
            Bitmap imgCombinada = a1.getBit_agent();

            if (imgCombinada != null) {
                int width = imgCombinada.getWidth();
                int height = imgCombinada.getHeight();
                int[] pixels = new int[width * height];
                imgCombinada.getPixels(pixels, 0, width, 0, 0, width, height);

                try {
                    mPrinterDPP.reset();
                    if (denuncia.getTipusbutlleti().equals("Z")) {
                        mPrinterDPP.selectPageMode();
                        mPrinterDPP.selectCodetable(13);
                        valor = 0;
                        mPrinterDPP.feedPaper(20);
                    }

                    mPrinterDPP.setBlock(300);
                    mPrinterDPP.setPageRegion(0, valor, 565, 300, 0);
                    mPrinterDPP.setPageXY(0, 4);
                    mPrinterDPP.printImage(imgCombinada, 1, true);




                    mPrinterDPP.drawPageFrame(0, 0, 565, 300, 0x01, 0x01);

                    mPrinterDPP.drawPageFrame(0, 0, 565, 40, 0x01, 0x01);

                    mPrinterDPP.setPageRegion(0, valor + 10, 565, 40, 0);

                    mPrinterDPP.printTaggedText("{reset}{center}{b}" + a1.getNom_agent() + "{br}", "Cp1252");



                    if (denuncia.getTipusbutlleti().equals("Z")) {
                        mPrinterDPP.feedPaper(20);
                        mPrinterDPP.printPage();
                        mPrinterDPP.reset();
                        mPrinterDPP.selectStandardMode();

                    } else {
                        valor = valor + 300;
                    }
                } catch (IOException ex) {
                    error(R.drawable.image, getString(R.string.failed_print_image) + ". " + ex.getMessage());
                }
            }
        }
        else {
            // No signature found, or the first load failed: "Z" gets the empty signature page,
            // other types the agent box.
            if (denuncia.getTipusbutlleti().equals("Z")){
                doPrintSignatura();
            }else{
                requadreFirmesPol();
            }
        }



    }

    /**
     * Pairs one signature image with the caption printed above it.
     */
    private class AgentsFirmes {
        private final Bitmap bit_agent;
        private final String nom_agent;

        public AgentsFirmes(Bitmap bit_agent, String nom_agent) {
            this.bit_agent = bit_agent;
            this.nom_agent = nom_agent;
        }

        public Bitmap getBit_agent() { return bit_agent; }

        public String getNom_agent() { return nom_agent; }
    }

    /**
     * Draws a 200-dot signature box in the page already open at valor, titled with pa_firmes and
     * followed by a line naming the agent, then advances valor by 200. It opens and flushes no
     * page itself, so it belongs between a caller's selectPageMode and printPage. Exceptions are
     * swallowed.
     */
    private void requadreFirmesPol() {
        String polAgent = "";
        try {
            // The agentPOL global wins when set and non-empty; otherwise the denuncia's agent code
            // is used.
            String agentGlobal = VariablesGlobals.getInstance().get("agentPOL");
            if (agentGlobal != null && !agentGlobal.equals("")) {
                polAgent = agentGlobal;
            } else {
                polAgent = denuncia.getCodiagent();
            }
        } catch (Exception ex) {
        }
        try{
            mPrinterDPP.setBlock(200);
            mPrinterDPP.setPageRegion(0, valor, 565, 200, 0);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_firmes) + "{br}");
            mPrinterDPP.drawPageFrame(0, 0, 565, 32,0x02, 0x01);
            mPrinterDPP.setPageXY(0, 34);
            if (InfraccioBBDD.IdTipusDenunciant > 0) {
                mPrinterDPP.printTaggedText("{reset}" +getString(R.string.pa_firmes_info_agnotif) +" "+ polAgent + "{br}");
            } else {
                mPrinterDPP.printTaggedText("{reset}" +getString(R.string.pa_firmes_info_agdenun) +" "+ polAgent + "{br}");
            }
            mPrinterDPP.drawPageFrame(0, 0, 565, 200,0x01, 0x01);
            valor= valor + 200;
        }catch (Exception ex){
        }
    }

    /**
     * Prints the institution's configured QR content in standard mode between feeds of 10 and 20;
     * exceptions are ignored.
     */
    private void doPrintQrCode() {
        try {
            mPrinterDPP.reset();
            mPrinterDPP.feedPaper(10);
            mPrinterDPP.printQRCode(8,1,institucio.getCodiQr());
            mPrinterDPP.feedPaper(20);

        } catch (Exception ex) {
        }
    }

    /**
     * Renders clau as a mida x mida QR bitmap and prints it. When textToImage returns null because
     * the encoder rejected the text, the next call throws and the catch drops the QR silently.
     */
    private void doPrintAnulacionQr(String clau, int mida) {
        try {

            int QRcodeWidth = mida;
            int QRcodeHeight = mida;

            Bitmap bitmap = textToImage(clau, QRcodeWidth, QRcodeHeight);
            int[] pixels = new int[QRcodeWidth * QRcodeHeight];
            bitmap.getPixels(pixels, 0, QRcodeWidth, 0, 0, QRcodeWidth, QRcodeHeight);

            mPrinterDPP.printImage(bitmap, 1, true);

        } catch (Exception ex) {
        }
    }

    /**
     * Builds the main ticket as one page-mode page, placing boxes from the top at y valor and
     * moving valor down after each row: title, bulletin/date/time/plate row, vehicle row for
     * vehicle types, location, precepte, facts, ZB observations, amount/points/agent row,
     * observations with offender and signatures for non-"Z" types, payment strip, discount
     * deadline and footer. An IOException anywhere skips printPage and shows the error dialog.
     */
    private void doPrintPageEco() {
        String tipusButlleti = NovaDenTab.TipusButlleti;
        // The denuncia's own type replaces the NovaDenTab value read just above; while it is empty
        // the title and first row use the non-"S" layouts, and it is filled from the agent's type
        // only further down.
        tipusButlleti = denuncia.getTipusbutlleti();
        Log.i("DPPActivity","tipusButlleti: " + tipusButlleti);
        try {
            Utilities.escriureLog("Imp Idimes butlleta - " + denuncia.getButlleti() +"Idioma impressio"+session.getLocale(), session);

            valor = 0;
            mPrinterDPP.reset();
            mPrinterDPP.selectPageMode();
            mPrinterDPP.selectCodetable(13);


            // Title block: 80 dots high over a 600-dot region, with the second line at y 34.
            mPrinterDPP.setBlock(80);
            mPrinterDPP.setPageRegion(0, valor, 600, 80, 0);

            mPrinterDPP.setPageXY(0, 4);

            // A convivencia act prints two fixed title lines; any other denuncia prints the
            // institution's bulletin name, or the default label when it has none, above the header
            // text.
            if (tipusButlleti.equals("S") && isConvivencia2) {
                mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_acta_convivencia) + "{br}","Cp1252");
                mPrinterDPP.setPageXY(0, 34);
                mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_acta_convivencia2) + "{br}","Cp1252");
            }else {
                String nouTitol = getString(R.string.pa_butlletadenun);
                if (institucio.getNomButlleta().length() > 0) {
                    nouTitol = institucio.getNomButlleta();
                }
                mPrinterDPP.printTaggedText("{reset}{center}{b}" + nouTitol + "{br}","Cp1252");
                mPrinterDPP.setPageXY(0, 34);
                mPrinterDPP.printTaggedText("{reset}{center}" + institucio.getTxtCapcalera() + "{br}","Cp1252");
            }


            // valor moves 100 past an 80-dot title block, leaving a 20-dot gap before the first
            // row.
            valor = valor + 100;

            mPrinterDPP.setBlock(65);
            // Type "S" splits the row into bulletin 215, date 215 and hour 135 dots (565 in
            // total). Other types use 185, 145 and 100 (430 in total) so the plate cell can take x
            // 430 to 565.
            if (tipusButlleti.equals("S")) {

                mPrinterDPP.setPageRegion(0, valor, 215, 65, 0);
                mPrinterDPP.setPageXY(0, 4);

                if (isConvivencia2) {
                    mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_num_acta) + "{br}","Cp1252");
                } else {
                    mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_butlleta) + "{br}","Cp1252");
                }

                mPrinterDPP.drawPageFrame(0, 0, 215, 32, 0x01, 0x01);
                mPrinterDPP.setPageXY(0, 34);
                mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getButlleti() + "{br}");
                mPrinterDPP.drawPageFrame(0, 0, 215, 65, 0x01, 0x01);

                mPrinterDPP.setPageRegion(215, valor, 215, 65, 0);
                mPrinterDPP.setPageXY(0, 4);


                mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_data) + "{br}");

                mPrinterDPP.drawPageFrame(0, 0, 215, 32, 0x01, 0x01);
                mPrinterDPP.setPageXY(0, 34);
                mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getDataInfraccio() + "{br}");
                mPrinterDPP.drawPageFrame(0, 0, 215, 65, 0x01, 0x01);

                mPrinterDPP.setPageRegion(430, valor, 135, 65, 0);
                mPrinterDPP.setPageXY(0, 4);
                mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_hora) + " {br}","Cp1252");

                mPrinterDPP.drawPageFrame(0, 0, 135, 32, 0x01, 0x01);
                mPrinterDPP.setPageXY(0, 34);
                mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getHorainfrac() + "{br}");
                mPrinterDPP.drawPageFrame(0, 0, 135, 65, 0x01, 0x01);

            } else {
                mPrinterDPP.setPageRegion(0, valor, 185, 65, 0);
                mPrinterDPP.setPageXY(0, 4);
                mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_butlleta) + "{br}","Cp1252");

                mPrinterDPP.drawPageFrame(0, 0, 185, 32, 0x01, 0x01);
                mPrinterDPP.setPageXY(0, 34);
                mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getButlleti() + "{br}");
                mPrinterDPP.drawPageFrame(0, 0, 185, 65, 0x01, 0x01);

                mPrinterDPP.setPageRegion(185, valor, 145, 65, 0);
                mPrinterDPP.setPageXY(0, 4);

                mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_data) + "{br}");

                mPrinterDPP.drawPageFrame(0, 0, 145, 32, 0x01, 0x01);
                mPrinterDPP.setPageXY(0, 34);
                mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getDataInfraccio() + "{br}");
                mPrinterDPP.drawPageFrame(0, 0, 145, 65, 0x01, 0x01);

                mPrinterDPP.setPageRegion(330, valor, 100, 65, 0);
                mPrinterDPP.setPageXY(0, 4);

                mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_hora) + " {br}","Cp1252");

                mPrinterDPP.drawPageFrame(0, 0, 100, 32, 0x01, 0x01);
                mPrinterDPP.setPageXY(0, 34);
                mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getHorainfrac() + "{br}");
                mPrinterDPP.drawPageFrame(0, 0, 100, 65, 0x01, 0x01);
            }
            // An empty type is replaced by the agent's type here, which affects only the boxes
            // below this point.
            if (tipusButlleti.equals("")) {
                tipusButlleti = SingletonAgent.getInstance().agent.getTipo();
            }

            // Vehicle types "D", "Z" and "G" add the plate cell at x 430, completing the 565-dot
            // row.
            if (tipusButlleti.equals("D") || tipusButlleti.equals("Z") || tipusButlleti.equals("G")) {
                mPrinterDPP.setPageRegion(430, valor, 135, 65, 0);
                mPrinterDPP.setPageXY(0, 4);

                mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_matricula) + "{br}","Cp1252");

                mPrinterDPP.drawPageFrame(0, 0, 135, 32, 0x01, 0x01);
                mPrinterDPP.setPageXY(0, 34);
                mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getMatricula() + "{br}","Cp1252");
                mPrinterDPP.drawPageFrame(0, 0, 135, 65, 0x01, 0x01);

            }

            valor = valor + 65;

            mPrinterDPP.setBlock(65);
            // Vehicle row for the same types: vehicle type 145, make and model 290 and colour 130
            // dots at x 0, 145 and 435; valor advances only when this row is printed.
            if (tipusButlleti.equals("D") || tipusButlleti.equals("Z") || tipusButlleti.equals("G")) {

                mPrinterDPP.setPageRegion(0, valor, 145, 65, 0);
                mPrinterDPP.setPageXY(0, 4);

                mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_vehicle) + "{br}","Cp1252");

                mPrinterDPP.drawPageFrame(0, 0, 145, 32, 0x02, 0x01);
                mPrinterDPP.setPageXY(0, 34);
                mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getDescripcioTipusVehicle() + "{br}","Cp1252");
                mPrinterDPP.drawPageFrame(0, 0, 145, 65, 0x01, 0x01);

                mPrinterDPP.setPageRegion(145, valor, 290, 65, 0);
                mPrinterDPP.setPageXY(0, 4);

                mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_marcamodel) + "{br}","Cp1252");

                mPrinterDPP.drawPageFrame(0, 0, 290, 32, 0x02, 0x01);
                mPrinterDPP.setPageXY(0, 34);
                mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getDesmarca() + " " + denuncia.getModel() + "{br}","Cp1252");
                mPrinterDPP.drawPageFrame(0, 0, 290, 65, 0x01, 0x01);

                mPrinterDPP.setPageRegion(435, valor, 130, 65, 0);
                mPrinterDPP.setPageXY(0, 4);

                mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_color) + "{br}");

                mPrinterDPP.drawPageFrame(0, 0, 130, 32, 0x02, 0x01);
                mPrinterDPP.setPageXY(0, 34);
                mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getColor() + "{br}","Cp1252");
                mPrinterDPP.drawPageFrame(0, 0, 130, 65, 0x01, 0x01);

                valor = valor + 65;
            }


            // Location text and, below it, its observations, which default to street plus number.
            // That default contains at least a space, so when it is used the second text is
            // printed even for an empty street.
            String strLloc = PreviewActivity.butLloc.toString();

            AlcadaCamp = Utilities.CalculaAlcadaCamp(strLloc, 32, 47, 32);

            String strLloc_Obs = PreviewActivity.butLlocObservacions.toString();
            if (strLloc_Obs.length() == 0)
                strLloc_Obs = denuncia.getCarrer() + " " + denuncia.getNum();

            AlcadaDopCamp = 0;

            if (!strLloc_Obs.equals(""))
                AlcadaDopCamp = Utilities.CalculaAlcadaCamp(strLloc_Obs, 32, 47, 32);

            mPrinterDPP.setBlock(AlcadaDopCamp + 65 - 34);
            mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp + AlcadaDopCamp, 0);
            mPrinterDPP.setPageXY(0, 4);

            String locTit = getString(R.string.pa_llocinfrac);
            if (denuncia.getNoAplicarDenuncia().equals("1")) {
                locTit = getString(R.string.pa_llocretirada);
            }

            mPrinterDPP.printTaggedText("{reset}{center}{b}" + locTit + "{br}","Cp1252");

            mPrinterDPP.drawPageFrame(0, 0, 565, 32, 0x02, 0x01);
            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText("{reset}{center}" + strLloc + "{br}","Cp1252");
            if (!strLloc_Obs.equals("")) {
                // The second text starts at y AlcadaCamp, and AlcadaCamp then becomes the frame
                // height. Example: with heights 98 and 64, the observations start at y 98 and the
                // frame and the valor step are 98 + 64 - 34 = 128 dots.
                mPrinterDPP.setPageXY(0, AlcadaCamp);
                AlcadaCamp = AlcadaCamp + AlcadaDopCamp - 34;
                mPrinterDPP.printTaggedText("{reset}{center}" + strLloc_Obs + "{br}","Cp1252");
            }
            mPrinterDPP.drawPageFrame(0, 0, 565, AlcadaCamp, 0x01, 0x01);
            valor = valor + AlcadaCamp;


            // The precepte box is 100 dots high and is skipped for denuncias marked not to apply
            // and for institution 30001, which prints the precepte title in the facts box instead.
            // A null precepte prints an empty line.
            if (!denuncia.getNoAplicarDenuncia().equals("1") && !institucio.getCodInstit().equals("30001")) {
                String strPrecepte = getString(R.string.pa_precepte);
                mPrinterDPP.setBlock(100);
                mPrinterDPP.setPageRegion(0, valor, 565, 100, 0);
                mPrinterDPP.setPageXY(0, 4);

                mPrinterDPP.printTaggedText("{reset}{center}{b}" + strPrecepte + "{br}");

                mPrinterDPP.drawPageFrame(0, 0, 565, 32, 0x02, 0x01);
                mPrinterDPP.setPageXY(0, 34);

                String strPrec = Utilities.JustificaText(PreviewActivity.precepte != null ? PreviewActivity.precepte.toString() : "", 47, false);
                mPrinterDPP.printTaggedText("{reset}{center}" + strPrec + "{br}","Cp1252");

                mPrinterDPP.drawPageFrame(0, 0, 565, 100, 0x01, 0x01);

                valor = valor + 100;
            }

            String strTitFetDenun = getString(R.string.pa_fetdenun);
            // The facts box is printed unless the denuncia is marked not to apply; institution
            // 30001 gets it in either case.
            if (!denuncia.getNoAplicarDenuncia().equals("1") || institucio.getCodInstit().equals("30001")) {

            Boolean multiIdioma_Activat = false;
            try{
                // A missing multidioma setting leaves the flag false, so the description comes
                // from PreviewActivity.auxDescri[0].
                multiIdioma_Activat = institucio.getMultidioma().equals("1") ? true : false;
            }catch (Exception ex){

            }

            String strPais = denuncia.getSiglaPais();

            String strTipusInfracc = "";
            if (multiIdioma_Activat) {
                strTipusInfracc = UtlButlleti.getIPRDESCRI(denuncia.getIdInfraccio(), denuncia.getCodiINE());
            }

            // A null or empty description from the multilingual lookup also falls back to
            // auxDescri[0].
            if (strTipusInfracc == null || strTipusInfracc.length() == 0)
                strTipusInfracc = PreviewActivity.auxDescri[0];

            // When both the cancellation hour and ticket are known they are appended in
            // parentheses to the description.
            if (denuncia.getPalmaAnulacioHora().length() > 0 && denuncia.getPalmaAnulacioTicket().length() > 0) {
                strTipusInfracc += "("+getString(R.string.print_ticket_hasta)+" "+ denuncia.getPalmaAnulacioHora() + "h. - "+denuncia.getPalmaAnulacioTicket()+")";
            }
            // Institution 30001: the title becomes pa_precepte, line breaks are removed and any
            // leading digits go on their own centred line before the text is justified to 47
            // characters. Example: "123Park" becomes "123", a new {center} line, then "Park".
            if (institucio.getCodInstit().equals("30001")) {
                strTitFetDenun = getString(R.string.pa_precepte);
                strTipusInfracc = strTipusInfracc.replaceAll("\n", "");
                // number of leading digits of the description
                int posMascle = 0;
                // Counts the leading digits; setting j to the length on the first non-digit ends
                // the loop. For "12A3" the count is 2.
                for (int j = 0; j < strTipusInfracc.length(); j++) {
                    if (Character.isDigit(strTipusInfracc.charAt(j))) {
                        posMascle++;
                    } else {
                        j = strTipusInfracc.length();
                    }
                }
                if (posMascle > 0) {
                    strTipusInfracc = strTipusInfracc.substring(0, posMascle) + "\n{center}" + strTipusInfracc.substring(posMascle);
                }
                strTipusInfracc = Utilities.JustificaText(strTipusInfracc, 47, true);
            }

            // The height is measured on the final text, so the parenthesised note and the split
            // line are counted.
            AlcadaCamp = Utilities.CalculaAlcadaCamp(strTipusInfracc, 32, 47, 32);
            mPrinterDPP.setBlock(AlcadaCamp);
            mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp, 0);
            mPrinterDPP.setPageXY(0, 4);

            mPrinterDPP.printTaggedText("{reset}{center}{b}" + strTitFetDenun + "{br}","Cp1252");

            mPrinterDPP.drawPageFrame(0, 0, 565, 32, 0x02, 0x01);
            mPrinterDPP.setPageXY(0, 34);

            mPrinterDPP.printTaggedText("{reset}{center}" + strTipusInfracc + "{br}","Cp1252");

            mPrinterDPP.drawPageFrame(0, 0, 565, AlcadaCamp, 0x01, 0x01);

            valor = valor + AlcadaCamp;
            }

            // The ZB observations box appears only when that text is non-empty; a leading space is
            // added before measuring and printing.
            if (denuncia.getObservacionsInfracZb().length() > 0) {
                String strOb = " " + denuncia.getObservacionsInfracZb();
                AlcadaCamp = Utilities.CalculaAlcadaCamp(strOb, 32, 47, 32);
                mPrinterDPP.setBlock(AlcadaCamp);
                mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp, 0);
                mPrinterDPP.setPageXY(0, 4);

                mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_observacions) + "{br}","Cp1252");

                mPrinterDPP.drawPageFrame(0, 0, 565, 32, 0x02, 0x01);
                mPrinterDPP.setPageXY(0, 34);
                mPrinterDPP.printTaggedText("{reset}" + strOb + "{br}","Cp1252");
                mPrinterDPP.drawPageFrame(0, 0, 565, AlcadaCamp, 0x01, 0x01);
                valor += AlcadaCamp;
            }

            // Amount box, skipped for convivencia acts. Type "S" uses a 423-dot cell; other types
            // a 282-dot cell followed by the points cell.
            if (!(isConvivencia2 && tipusButlleti.equals("S"))) {
                if (tipusButlleti.equals("S")) {

                    // A range is printed when getButimphasta has more than one character. If
                    // auxInfrac[4] is null, empty or contains "0.", the cell keeps its frames but
                    // both lines are blank.
                    if (denuncia.getButimphasta().length() > 1) {
                        String importRang = Utilities.FormatStrToStrMoneda(PreviewActivity.auxInfrac[4]) + "€" + " - / - " + Utilities.FormatStrToStrMoneda(PreviewActivity.auxInfrac[8]) + "€ ";
                        mPrinterDPP.setBlock(65);
                        if (PreviewActivity.auxInfrac[4] != null && !PreviewActivity.auxInfrac[4].equals("") && !PreviewActivity.auxInfrac[4].contains("0.")) {
                            mPrinterDPP.setPageRegion(0, valor, 423, 65, 0);
                            mPrinterDPP.setPageXY(0, 4);

                            mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_import_desdehasta) + "{br}","Cp1252");

                            mPrinterDPP.drawPageFrame(0, 0, 423, 32, 0x02, 0x01);
                            mPrinterDPP.setPageXY(0, 34);
                            mPrinterDPP.printTaggedText("{reset}{center}" + importRang + "{br}","Cp1252");
                            mPrinterDPP.drawPageFrame(0, 0, 423, 65, 0x01, 0x01);
                        } else {
                            mPrinterDPP.setPageRegion(0, valor, 423, 65, 0);
                            mPrinterDPP.setPageXY(0, 4);

                            mPrinterDPP.printTaggedText("{reset}{center}{b}" + "{br}","Cp1252");

                            mPrinterDPP.drawPageFrame(0, 0, 423, 32, 0x02, 0x01);
                            mPrinterDPP.setPageXY(0, 34);
                            mPrinterDPP.printTaggedText("{reset}{center}" + "{br}","Cp1252");
                            mPrinterDPP.drawPageFrame(0, 0, 423, 65, 0x01, 0x01);
                        }

                    } else {
                        String strImport = Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc() + "€");
                        // Institution 30001 shows "-" as the second amount of an "S" ticket.
                        if (institucio.getCodInstit().equals("30001")) {
                            strImport = "-";
                        }
                        mPrinterDPP.setBlock(65);
                        mPrinterDPP.setPageRegion(0, valor, 423, 65, 0);
                        mPrinterDPP.setPageXY(0, 4);

                        mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_import) + "{br}","Cp1252");
                        mPrinterDPP.drawPageFrame(0, 0, 423, 32, 0x02, 0x01);
                        mPrinterDPP.setPageXY(0, 34);
                        mPrinterDPP.printTaggedText("{reset}{center}" + Utilities.FormatStrToStrMoneda(PreviewActivity.auxInfrac[4]) + "€ / " + strImport + "{br}","Cp1252");
                        mPrinterDPP.drawPageFrame(0, 0, 423, 65, 0x01, 0x01);

                    }
                } else {
                    String strImport = Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc() + "€");
                    // For non-"S" types institution 30002 shows "-" as the second amount.
                    if (institucio.getCodInstit().equals("30002")) {
                        strImport = "-";
                    }

                    mPrinterDPP.setBlock(65);
                    mPrinterDPP.setPageRegion(0, valor, 282, 65, 0);
                    mPrinterDPP.setPageXY(0, 4);

                    mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_import) + "{br}","Cp1252");
                    mPrinterDPP.drawPageFrame(0, 0, 282, 32, 0x02, 0x01);
                    mPrinterDPP.setPageXY(0, 34);
                    mPrinterDPP.printTaggedText("{reset}{center}" + Utilities.FormatStrToStrMoneda(PreviewActivity.auxInfrac[4]) + "€ / " + strImport + "{br}","Cp1252");
                    mPrinterDPP.drawPageFrame(0, 0, 282, 65, 0x01, 0x01);
                }
            }


            // Points cell for vehicle types at x 282 to 423, between the 282-dot amount cell and
            // the agent cell; a null points value prints 0, and institution 30002 prints "-".
            if (tipusButlleti.equals("Z") || tipusButlleti.equals("D") || tipusButlleti.equals("G")) {
                mPrinterDPP.setPageRegion(282, valor, 141, 65, 0);
                mPrinterDPP.setPageXY(0, 4);

                mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_punts) + "{br}");

                mPrinterDPP.drawPageFrame(0, 0, 141, 32, 0x02, 0x01);
                mPrinterDPP.setPageXY(0, 34);
                String punts = PreviewActivity.auxInfrac[5];
                if (punts == null) {
                    punts = "0";
                }

                String strPunts = punts;

                if (institucio.getCodInstit().equals("30002")) {
                    strPunts = "-";
                }

                mPrinterDPP.printTaggedText("{reset}{center}" + strPunts + "{br}");
                mPrinterDPP.drawPageFrame(0, 0, 141, 65, 0x01, 0x01);
            }

            // Agent cell at x 423, width 142, reaching 565. Type "G" shows the POL agent; an
            // institution rename longer than one character replaces the label. valor advances 65
            // only here, so a convivencia act also skips the row height.
            if (!(isConvivencia2 && tipusButlleti.equals("S"))) {
                String codiAgent = denuncia.getCodiagent();
                if (denuncia.getTipusbutlleti().equals("G")) {
                    codiAgent = denuncia.getAgentPOL();
                }
                String strAg = getString(R.string.pa_agent);
                if (IniciBBDD.institucio.getNouNomRotulAgent() != null)
                    if (IniciBBDD.institucio.getNouNomRotulAgent().length() > 1)
                        strAg = IniciBBDD.institucio.getNouNomRotulAgent();

                mPrinterDPP.setPageRegion(423, valor, 142, 65, 0);
                mPrinterDPP.setPageXY(0, 4);

                mPrinterDPP.printTaggedText("{reset}{center}{b}" + strAg + "{br}");

                mPrinterDPP.drawPageFrame(0, 0, 142, 32, 0x02, 0x01);
                mPrinterDPP.setPageXY(0, 34);
                mPrinterDPP.printTaggedText("{reset}{center}" + codiAgent + "{br}");
                mPrinterDPP.drawPageFrame(0, 0, 142, 65, 0x01, 0x01);

                valor = valor + 65;

            }


            // Runs for every type except "Z"; a "G" type already passes the first test.
            if (!tipusButlleti.equals("Z") || tipusButlleti.equals("G")) {

                // The justified observations are written back to the static
                // PreviewActivity.auxObserv, so later readers see the justified form.
                PreviewActivity.auxObserv = Utilities.JustificaText(PreviewActivity.auxObserv, 47, false);

                AlcadaCamp = Utilities.CalculaAlcadaCamp(PreviewActivity.auxObserv, 32, 47, 32);
                mPrinterDPP.setBlock(AlcadaCamp);
                mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp, 0);
                mPrinterDPP.setPageXY(0, 4);

                mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_observacions) + "{br}");

                mPrinterDPP.drawPageFrame(0, 0, 565, 32, 0x02, 0x01);
                mPrinterDPP.setPageXY(0, 34);
                mPrinterDPP.printTaggedText("{reset}" + PreviewActivity.auxObserv + "{br}","Cp1252");
                mPrinterDPP.drawPageFrame(0, 0, 565, AlcadaCamp, 0x01, 0x01);

                valor = valor + AlcadaCamp;

                // A "D" denuncia without NIF gets a box with the reason it was not notified.
                if (tipusButlleti.equals("D") && denuncia.getNif().equals("")) {
                    String txtNoNoti = denuncia.getDescripcioNoNoti();
                    AlcadaCamp = Utilities.CalculaAlcadaCamp(txtNoNoti, 32, 47, 32);
                    mPrinterDPP.setBlock(AlcadaCamp);
                    mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp, 0);
                    mPrinterDPP.setPageXY(0, 4);

                    mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_motiunonoti) + "{br}","Cp1252");

                    mPrinterDPP.drawPageFrame(0, 0, 565, 32, 0x02, 0x01);
                    mPrinterDPP.setPageXY(0, 34);
                    mPrinterDPP.printTaggedText("{reset}" + denuncia.getDescripcioNoNoti() + "{br}","Cp1252");
                    mPrinterDPP.drawPageFrame(0, 0, 565, AlcadaCamp, 0x01, 0x01);

                    valor = valor + AlcadaCamp;
                }

                // Without a NIF the offender box is an empty 65-dot frame; with one it is 180 dots
                // holding name, address and town. The convivencia variant leaves the street code
                // out of the address.
                if (denuncia.getNif().equals("")) {
                    mPrinterDPP.setBlock(65);
                    mPrinterDPP.setPageRegion(0, valor, 565, 65, 0);
                    mPrinterDPP.setPageXY(0, 4);

                    mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_infractor) + "{br}");

                    mPrinterDPP.drawPageFrame(0, 0, 565, 32, 0x02, 0x01);
                    mPrinterDPP.setPageXY(0, 34);
                    mPrinterDPP.drawPageFrame(0, 0, 565, 65, 0x01, 0x01);

                    valor = valor + 65;

                } else {
                    mPrinterDPP.setBlock(180);
                    String infractor = "{reset}" + denuncia.getNif() + " " + denuncia.getAp1() +
                            " " + denuncia.getAp2() + ", " + denuncia.getNom() + "{br}" +
                            denuncia.getSiglaCarrerInfractor() + " "+ denuncia.getCodcarrerinf() + " " +
                            denuncia.getCarrerInfractor() + ", " + denuncia.getNumCarrerInfractor() + " " +
                            denuncia.getEscala() + " " + denuncia.getPis() + " " + denuncia.getPorta() +
                            "{br}" + denuncia.getCp() + " " + denuncia.getNomPoblacio() + " (" +
                            denuncia.getProvincia() + ", " + denuncia.getPais() + "){br}";


                    if (denuncia.getTipusbutlleti().equals("S") && isConvivencia2) {
                        infractor = "{reset}" + denuncia.getNif() + " " + denuncia.getAp1() +
                                " " + denuncia.getAp2() + ", " + denuncia.getNom() + "{br}" +
                                denuncia.getSiglaCarrerInfractor() + " " +
                                denuncia.getCarrerInfractor() + ", " + denuncia.getNumCarrerInfractor() + " " +
                                denuncia.getEscala() + " " + denuncia.getPis() + " " + denuncia.getPorta() +
                                "{br}" + denuncia.getCp() + " " + denuncia.getNomPoblacio() + " (" +
                                denuncia.getProvincia() + ", " + denuncia.getPais() + "){br}";
                    }
                    mPrinterDPP.setPageRegion(0, valor, 565, 180, 0);
                    mPrinterDPP.setPageXY(0, 4);

                    mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_infractor) + "{br}");

                    mPrinterDPP.drawPageFrame(0, 0, 565, 32, 0x02, 0x01);
                    mPrinterDPP.setPageXY(0, 34);
                    mPrinterDPP.printTaggedText(infractor,"Cp1252");
                    mPrinterDPP.drawPageFrame(0, 0, 565, 180, 0x01, 0x01);

                    valor = valor + 180;
                }

                // Signatures of non-"Z" types go into this page: SignaturaDigital "1" prints the
                // images through doPrintSignaturaIMG, anything else the agent box.
                String signaturaDigital = null;
                try{
                    signaturaDigital = institucio.getSignaturaDigital();
                }catch (Exception ex){}
                if (signaturaDigital != null && signaturaDigital.equals("1")) {
                    doPrintSignaturaIMG();
                } else {
                    requadreFirmesPol();
                }
            }

            // The payment strip needs no diligence number and a non-judicial, non-convivencia
            // denuncia of type "S", "Z" or "D"; the inner test adds pagcodibarres 1, modalitat
            // other than "3" and a ButImpHasta that is empty, "0" or contains "0:".
            Boolean isPagament = false;
            if ((denuncia.getNumeroDiligenciaAlcoholemia() == null || denuncia.getNumeroDiligenciaAlcoholemia().equals("")) && denuncia.getIsJudicial() != 1 && !(isConvivencia2)
                    && (denuncia.getTipusbutlleti().equals("S") || denuncia.getTipusbutlleti().equals("Z") || denuncia.getTipusbutlleti().equals("D"))) {
                if (!(isConvivencia2) && (pagcodibarres == 1) && !modalitat.equals("3") && !denuncia.getTipusbutlleti().equals("G") && (denuncia.getButimphasta().length() == 0 || denuncia.getButimphasta().contains("0:")   || denuncia.getButimphasta().equals("0") || denuncia.getButimphasta().equals(""))) {
                    isPagament = true;
                    // A 10-dot gap, then a 32-dot inverted title and a 65-dot row. The row's
                    // widths sum to 565: emisora 100, mod 40, then for modalitat "2" reference 150
                    // and identification 160, for "3" reference 310, and finally the amount 115 at
                    // x 450.
                    valor = valor + 10;
                    mPrinterDPP.setBlock(34);
                    mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
                    mPrinterDPP.setPageXY(0, 4);

                    mPrinterDPP.setRectangleInverded(0, 0, 565, 32);
                    mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_pagament) + "{br}", "Cp1252");
                    mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 0x02);
                    mPrinterDPP.resetInverted();

                    mPrinterDPP.setPageXY(0, 34);

                    valor = valor + 32;

                    mPrinterDPP.setBlock(65);

                    mPrinterDPP.setPageRegion(0, valor, 100, 65, 0);
                    mPrinterDPP.setPageXY(0, 4);

                    mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_emissora) + "{br}", "Cp1252");

                    mPrinterDPP.setPageXY(0, 34);
                    mPrinterDPP.printTaggedText("{reset}{center}" + institucio.getPagEmisora() + "{br}");
                    mPrinterDPP.drawPageFrame(0, 0, 100, 65, 0x01, 0x01);

                    mPrinterDPP.setPageRegion(100, valor, 40, 65, 0);
                    mPrinterDPP.setPageXY(0, 4);

                    mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_mod) + "{br}");

                    mPrinterDPP.setPageXY(0, 34);
                    mPrinterDPP.printTaggedText("{reset}{center}" + modalitat + "{br}");
                    mPrinterDPP.drawPageFrame(0, 0, 40, 65, 0x01, 0x01);
                    String pagRefAux = denuncia.getRefambbon();
                    String printRefAux = "";
                    if (modalitat.equals("2")) {
                        printRefAux = pagRefAux;
                        mPrinterDPP.setPageRegion(140, valor, 150, 65, 0);
                        mPrinterDPP.setPageXY(0, 4);

                        mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_referencia) + "{br}", "Cp1252");

                        mPrinterDPP.setPageXY(0, 34);
                        mPrinterDPP.printTaggedText("{reset}{center}" + printRefAux + "{br}");
                        mPrinterDPP.drawPageFrame(0, 0, 150, 65, 0x01, 0x01);

                        mPrinterDPP.setPageRegion(290, valor, 160, 65, 0);
                        mPrinterDPP.setPageXY(0, 4);

                        mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_identificacio) + "{br}", "Cp1252");

                        mPrinterDPP.setPageXY(0, 34);
                        mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getIdentificacio() + "{br}");
                        mPrinterDPP.drawPageFrame(0, 0, 160, 65, 0x01, 0x01);

                    } else if (modalitat.equals("3")) {
                        // A 12-character reference is left-padded with one zero to 13 characters;
                        // other lengths print as stored.
                        if (pagRefAux.length() == 12) {
                            printRefAux = "0" + pagRefAux;
                        } else {
                            printRefAux = pagRefAux;
                        }
                        mPrinterDPP.setPageRegion(140, valor, 310, 65, 0);
                        mPrinterDPP.setPageXY(0, 4);

                        mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_referencia) + "{br}", "Cp1252");

                        mPrinterDPP.setPageXY(0, 34);
                        mPrinterDPP.printTaggedText("{reset}{center}" + printRefAux + "{br}");
                        mPrinterDPP.drawPageFrame(0, 0, 310, 65, 0x01, 0x01);
                    }

                    mPrinterDPP.setPageRegion(450, valor, 115, 65, 0);
                    mPrinterDPP.setPageXY(0, 4);
                    // auxInfrac[6] of "0" titles the cell with the plain amount label; any other
                    // value with the pa_import_dte label.
                    if (PreviewActivity.auxInfrac[6].equals("0")) {
                        mPrinterDPP.printTaggedText("{reset}{center}" + getString(R.string.pa_import) + "{br}");
                    } else {
                        mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_import_dte) + "{br}", "Cp1252");
                    }

                    mPrinterDPP.setPageXY(0, 34);
                    String importHora = denuncia.getImpdenunc();
                    // The amount is shown only when it is non-empty and does not start with "0".
                    if (!(importHora.indexOf("0") == 0) && importHora.length() != 0) {
                        importHora = Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()) + "€ {br}";
                        // Institution 77040 prints the amount as four integer digits followed by
                        // the decimals, without separator. Example: if FormatStrToStrMoneda
                        // returns "45.00", it becomes "45,00", splits into "45" and "00", the
                        // integer part is padded to "0045", and "004500" is printed.
                        if (institucio.getCodInstit().equals("77040")) {
                            String _aux = Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()).replace(".",",");
                            String _aux_[] = _aux.split(",");
                            _aux_[0] = "0000".substring(4 - _aux_[0].length()) + _aux_[0];
                            importHora =  _aux_[0] + _aux_[1] + " {br}";
                        }
                    } else {
                        importHora = "";
                    }
                    mPrinterDPP.printTaggedText("{reset}{center}" + importHora, "Cp1252");
                    mPrinterDPP.drawPageFrame(0, 0, 115, 65, 0x01, 0x01);

                    // valor moves 97 dots: the 65-dot row plus a 32-dot gap; the title's 32 dots
                    // were added earlier.
                    valor = valor + 97;
                } else {
                    // Without a payment strip, non-"Z" types with an auxInfrac[8] shorter than two
                    // characters get a single centred line with the amount to pay; type "G" prints
                    // it only when auxInfrac[6] is "0".
                    if (!tipusButlleti.equals("Z") && PreviewActivity.auxInfrac[8].length() < 2) {
                        String importHora = denuncia.getImpdenunc();
                        if (!(importHora.indexOf("0") == 0) && importHora.length() != 0)
                            importHora = Utilities.FormatStrToStrMoneda(importHora) + "€ {br}";
                        else
                            importHora = "";
                        mPrinterDPP.setBlock(65);

                        mPrinterDPP.setPageRegion(0, valor, 565, 65, 0);
                        mPrinterDPP.setPageXY(0, 25);

                        if (PreviewActivity.auxInfrac[6].equals("0")) {
                            mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_imppag) + " " + Utilities.FormatStrToStrMoneda(denuncia.getImpdenunc()) + "€  {br}", "Cp1252");
                        } else {
                            if(!denuncia.getTipusbutlleti().equals("G")) {
                                mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_imppagdte) + " " + importHora, "Cp1252");
                            }
                        }

                        valor = valor + 97;
                    }

                    mPrinterDPP.drawPageFrame(0, 100, 565, 65, 0x01, 0x01);
                }
            }
            // Clears the static payment fields on PreviewActivity after this page has used them.
            PreviewActivity.impDenuncia = "";
            PreviewActivity.identificacio = "";
            PreviewActivity.refAmbBonificacio = "";

            // The discount deadline follows only a printed payment strip: the infraction date plus
            // getPagNumDiesDcteImpTicket days, with Calendar rolling the month and year. Example:
            // day 20 of a 30-day month plus 15 days gives day 5 of the next month. A date that
            // does not parse as dd/MM/yyyy skips the line.
            if ((denuncia.getNumeroDiligenciaAlcoholemia() == null || denuncia.getNumeroDiligenciaAlcoholemia().equals("")) && isPagament == true) {
                try {
                    if(!isConvivencia2) {
                        mPrinterDPP.setBlock(32);
                        mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
                        String dateInfrac = denuncia.getDataInfraccio();
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        Date date = sdf.parse(dateInfrac);
                        Calendar c = Calendar.getInstance();
                        c.setTime(date);
                        c.add(Calendar.DAY_OF_YEAR, institucio.getPagNumDiesDcteImpTicket());
                        dateInfrac = sdf.format(c.getTime());
                        mPrinterDPP.printTaggedText("{reset}{center}" + getString(R.string.pa_datafipagdte) + " "+dateInfrac+"{br}","Cp1252");
                        valor = valor + 32;
                    }
                }catch (Exception ex){

                }
            }

            if (institucio.getTxtPeu() != null && !institucio.getTxtPeu().equals("")) {
                String printTxt = institucio.getTxtPeu();
                int peu = 0;

                // Each line between "{br}" tags takes as many lines of 47 characters as it needs,
                // and each line gets 42 dots. Example: "A{br}B{br}C" counts 3 lines and reserves a
                // 126-dot region; a 65-character footer without tags counts 2.
                // valor is not advanced afterwards because nothing else is placed on this page.
                for (String festa : printTxt.split("\\{br\\}", -1)) {
                    peu += Math.max(1, (festa.length() + 46) / 47);
                }
                mPrinterDPP.setBlock(42 * peu);
                mPrinterDPP.setPageRegion(0, valor, 565, 42 * peu, 0);
                mPrinterDPP.setPageXY(0, 8);

                mPrinterDPP.printTaggedText("{reset}{center}" + printTxt + "{br}", "Cp1252");
            }



            // Everything placed since selectPageMode is printed in one go here.
            mPrinterDPP.printPage();
            mPrinterDPP.selectStandardMode();
            mPrinterDPP.feedPaper(10);

        } catch (IOException ex) {
            error(R.drawable.page, getString(R.string.failed_print_page) + ". " + ex.getMessage());
        }
    }

    /**
     * Prints the payment barcode in standard mode. For codianulacio "4" it prints nothing unless
     * the cancellation amount has a positive integer part. Which text is encoded depends on the
     * settings below; any exception, such as a barcode number too short to trim, drops the barcode
     * silently.
     */
    private void doPrintBarcode() {
        mPrinterDPP.reset();
        if (codianulacio.equals("4") && !isImportAnulacio()) {
            return;
        }
        mPrinterDPP.setBarcode(1, false, 2, 0, 100);
        try{
            // anulcodibarres "1" encodes the bulletin number itself.
            if (anulcodibarres != null && anulcodibarres.equals("1")) {
                mPrinterDPP.printBarcode(75, denuncia.getButlleti());
            }else {
                String clauSenseUltims2 = "";
                String bc = denuncia.getBarCodeNumber();
                // The barcode number is trimmed: modalitat "2" drops its last two characters,
                // getXaloc() "1" keeps it whole, and otherwise the last three are dropped.
                // Example: "1234567890123" prints as "12345678901" for modalitat "2" and
                // "1234567890" by default; the same text is printed below the bars.
                clauSenseUltims2 = bc.substring(0,bc.length()-2);
                if (modalitat.equals("2")) {
                    mPrinterDPP.printBarcode(75, clauSenseUltims2);
                    mPrinterDPP.printTaggedText("{reset}{center}" + clauSenseUltims2 + "{br}");
                } else if (institucio.getXaloc().equals("1")) {
                    mPrinterDPP.printBarcode(75,denuncia.getBarCodeNumber());
                    mPrinterDPP.printTaggedText("{reset}{center}" + denuncia.getBarCodeNumber() + "{br}");
                }else{
                    clauSenseUltims2 = bc.substring(0,bc.length()-3);
                    mPrinterDPP.printBarcode(75, clauSenseUltims2);
                    mPrinterDPP.printTaggedText("{reset}{center}" + clauSenseUltims2 + "{br}");
                }
            }
        }catch (Exception ex){

        }
    }

    /**
     * True when the denuncia's amount string is non-empty; its value is not checked.
     */
    private boolean isImportDenuncia() {
        Boolean isImportDenunc = this.denuncia.getImpdenunc().length() == 0 ? false : true;
        return isImportDenunc;

    }

    /**
     * Prints the cancellation section as its own page: an optional inverted heading, the key in
     * the layout chosen by entitatAnulacio and codianulacio, then a row with the cancellation
     * amount (220 dots) and deadline (345 dots), plus a second such row when a second amount
     * exists. Any exception is swallowed; if it happens before printPage the page is not printed.
     */
    private void doPrintAnulacio() {
        String tAnulacion = "";
        try {
            // codianulacio "2" appends the anular dialog title to the amount labels.
            if (codianulacio.equals("2")) {
                tAnulacion = getString(R.string.anular_dialog_title);
            }

            valor = 0;
            mPrinterDPP.reset();
            mPrinterDPP.selectPageMode();
            mPrinterDPP.selectCodetable(13);
            mPrinterDPP.setBlock(33);
            mPrinterDPP.setPageRegion(0, valor, 565, 33, 0);

            if (!noprintRotulAnul) {
                mPrinterDPP.setRectangleInverded(0, 0, 570, 33);
                mPrinterDPP.setPageXY(0, 4);
                mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.codianulacioFigueres) + "{br}","Cp1252");

                mPrinterDPP.drawPageRectangle(0, 0, 565, 33, 0x02);
                mPrinterDPP.resetInverted();

                valor = valor + 33;
            }

            mPrinterDPP.setBlock(50);
            mPrinterDPP.setPageRegion(0, valor, 565, 50, 0);
            mPrinterDPP.setPageXY(0, 4);

            String clauAnulacio;
            clauAnulacio = UtlButlleti.getClauAnulacio(denuncia.getButlleti());

            // entitatAnulacio "0": the key from UtlButlleti.getClauAnulacio in double height and
            // width inside a 50-dot frame.
            if (entitatAnulacio.equals("0")) {
                mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + clauAnulacio + "{br}", "Cp1252");
                mPrinterDPP.drawPageFrame(0, 0, 565, 50, 0x01, 0x01);
                valor = valor + 50;
            }else {

                if (entitatAnulacio.equals("1") || entitatAnulacio.equals("5")) {
                    String idterminal = Principal.idterminal;
                    // A three-character terminal id starting with "0" loses that zero, so "012"
                    // becomes "12".
                    if ((idterminal.length() == 3) && (idterminal.startsWith("0"))) {
                        idterminal = idterminal.substring(1, 3);
                    }

                    String idInfraccio = denuncia.getIdInfraccio();
                    final String tipusAnulacio = UtlButlleti.getFineType(idInfraccio);
                    String tempsAnul = UtlButlleti.getTempsAnulacio(idInfraccio);
                    // For "1" and "5" the key is the denuncia's anulcod, or its barcode number
                    // when the zone set a short key.
                    clauAnulacio = denuncia.getAnulcod();

                    if (isClauCurt) {
                        clauAnulacio = denuncia.getBarCodeNumber();
                    }
                    // OpcUpCaseCodiAnul "1" prints the upper-cased key as tiles from
                    // generateImageAnulacio instead of text; if no bitmap results, the box stays
                    // empty apart from its frame.
                    if (institucio.getOpcUpCaseCodiAnul() != null && institucio.getOpcUpCaseCodiAnul().equals("1")) {
                        String imc = clauAnulacio.toUpperCase();
                        Bitmap bmf = generateImageAnulacio(imc);
                        if (bmf != null) {
                            int width = bmf.getWidth();
                            int height = bmf.getHeight();
                            int[] pixels = new int[width * height];
                            bmf.getPixels(pixels, 0, width, 0, 0, width, height);
                            mPrinterDPP.printImage(bmf, 1, true);
                        }
                    } else {
                        mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + clauAnulacio + "{br}", "Cp1252");
                    }
                    mPrinterDPP.drawPageFrame(0, 0, 565, 50, 0x01, 0x01);
                    valor = valor + 50;
                }else {
                    // entitatAnulacio "7": the bulletin number as text, then a 300x300 QR of it 50
                    // dots lower inside a 360-dot block.
                    if (entitatAnulacio.equals("7")) {
                        String text = denuncia.getButlleti();
                        mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + text + "{br}", "Cp1252");
                        mPrinterDPP.drawPageFrame(0, 0, 565, 50, 0x01, 0x01);
                        mPrinterDPP.setBlock(360);
                        mPrinterDPP.setPageRegion(0, valor, 565, 360, 0);
                        mPrinterDPP.setPageXY(0, 50);
                        Bitmap bmp;

                        bmp = textToImage(text, 300, 300);
                        int[] pixels = new int[300 * 300];

                        bmp.getPixels(pixels, 0, 300, 0, 0, 300, 300);
                        mPrinterDPP.printImage(bmp, 1, true);
                        mPrinterDPP.drawPageFrame(0, 0, 565, 360, 0x01, 0x01);
                        // valor moves 372 dots for a 360-dot block, leaving 12 dots before the
                        // amount row.
                        valor = valor + 172 + 200;
                    }else if(entitatAnulacio.equals("6")){
                        String butlleti = denuncia.getButlleti();
                        mPrinterDPP.setBlock(360);
                        mPrinterDPP.setPageRegion(0, valor, 565, 360, 0);
                        mPrinterDPP.setPageXY(0, 10);
                        // entitatAnulacio "6": the QR content comes from the singleton in the
                        // anulacions package, built from the fine type, bulletin number and
                        // cancellation date.
                        String auxQR = AnulacionQrBoiLlobregat.getInstance().getClauAnulacioQr(UtlButlleti.getFineType(denuncia.getIdInfraccio()), denuncia.getButlleti(), denuncia.getZbdataanul());
                        Bitmap bmp = textToImage(auxQR, 300, 300);
                        int[] pixels = new int[300 * 300];
                        bmp.getPixels(pixels, 0, 300, 0, 0, 300, 300);
                        mPrinterDPP.printImage(bmp, 1, true);
                        mPrinterDPP.drawPageFrame(0, 0, 565, 360, 0x01, 0x01);
                        valor = valor + 172 + 200;


                    }else if (codianulacio.equals("3")) {
                        // codianulacio "3": the upper-cased anulcod as character tiles at y 10,
                        // and a QR of the same text at y 60.
                        String text = denuncia.getAnulcod();
                        mPrinterDPP.setBlock(360);
                        mPrinterDPP.setPageRegion(0, valor, 565, 360, 0);
                        mPrinterDPP.setPageXY(0, 10);
                        Bitmap bmp;
                        String imc = text.toUpperCase();
                        bmp = generateImageAnulacio(imc);
                        if (bmp != null) {
                            int width = bmp.getWidth();
                            int height = bmp.getHeight();
                            int[] pixels = new int[width * height];
                            bmp.getPixels(pixels, 0, width, 0, 0, width, height);
                            mPrinterDPP.printImage(bmp, 1, true);
                        }

                        mPrinterDPP.setPageXY(0, 60);
                        bmp = textToImage(imc, 300, 300);
                        int[] pixels = new int[300 * 300];
                        bmp.getPixels(pixels, 0, 300, 0, 0, 300, 300);
                        mPrinterDPP.printImage(bmp, 1, true);

                        mPrinterDPP.drawPageFrame(0, 0, 565, 360, 0x01, 0x01);
                        valor = valor + 172 + 200;


                    } else if (codianulacio.equals("4") ) {
                        // codianulacio "4": the bulletin number as large text. For any other
                        // codianulacio nothing is printed here and valor stays put.
                        mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + denuncia.getButlleti() + "{br}", "Cp1252");
                        mPrinterDPP.drawPageFrame(0, 0, 565, 50, 0x01, 0x01);
                        valor = valor + 50;
                    }


                }

            }



            mPrinterDPP.setBlock(80);
            mPrinterDPP.setPageRegion(0, valor, 220, 80, 0);

            // Left cell: inverted 32-dot title, then the amount formatted as money in double size.
            mPrinterDPP.setRectangleInverded(0, 0, 220, 32);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_impanul) + " " + tAnulacion + "{br}","Cp1252");
            mPrinterDPP.drawPageRectangle(0, 0, 220, 32, 0x02);
            mPrinterDPP.resetInverted();

            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + Utilities.FormatStrToStrMoneda(denuncia.getZbimpanul()) + "€ {/h}{br}","Cp1252");

            mPrinterDPP.drawPageFrame(0, 0, 220, 80, 0x01, 0x01);

            // Right cell at x 220, width 345, holding the cancellation deadline.
            mPrinterDPP.setPageRegion(220, valor, 345, 80, 0);
            mPrinterDPP.setRectangleInverded(220, 0, 345, 32);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_dataanul) + "{br}","Cp1252");
            mPrinterDPP.drawPageRectangle(0, 0, 345, 32, 0x02);
            mPrinterDPP.resetInverted();
            mPrinterDPP.setPageXY(0, 34);
            String dataAnul = denuncia.getZbdataanul();

            // shortens the year to two digits
            if (!dataAnul.equals("")) {
                // Shortens the four-digit year at positions 6 to 9 of a dd/MM/yyyy-shaped value to
                // its last two digits.
                dataAnul = dataAnul.replace(dataAnul.substring(6,10),dataAnul.substring(8,10));
            }

            String tempsfixe1 = denuncia.getTempsfixe1();
            // An empty date falls back to tempsfixe1, shortened the same way.
            if (dataAnul.equals("")&&tempsfixe1 != null&&!tempsfixe1.equals("")) {
                dataAnul = tempsfixe1.replace(tempsfixe1.substring(6,10),tempsfixe1.substring(8,10));
            }


            // codianulacio "4" with a final cancellation time replaces the date with that time,
            // parsed from yyyyMMddHHmmss and printed as dd/MM/yy HH:mm; an unparseable value
            // throws and the page is abandoned.
            if (codianulacio.equals("4") && denuncia.getTiempoFinalAnulacion().length()>0) {
                String tiempoFinalAnulacion = denuncia.getTiempoFinalAnulacion();
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                dataAnul = new java.text.SimpleDateFormat("dd/MM/yy HH:mm").format(sdf.parse(tiempoFinalAnulacion));

            }
            mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + dataAnul + "{/h}{br}");
            mPrinterDPP.drawPageFrame(0, 0, 345, 80, 0x01, 0x01);

            valor = valor + 80;
            String txtSecundario = denuncia.getZbimpanul2();
            // A second amount row appears only when ZbImpAnul2 is non-null, non-empty and not "0";
            // its date falls back to tempsfixe2 in the same way, and the shortened date is saved
            // back on the denuncia.
            if((txtSecundario != null)&&(!txtSecundario.equals(""))&&(!txtSecundario.equals("0"))){
                mPrinterDPP.setPageRegion(0, valor, 220, 80, 0);

                mPrinterDPP.setPageXY(0, 4);
                mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_impanul) + " " + tAnulacion + "{br}","Cp1252");

                mPrinterDPP.drawPageRectangle(0, 0, 220, 32, 0x02);
                mPrinterDPP.setPageXY(0, 34);

                mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + Utilities.FormatStrToStrMoneda(txtSecundario) + "€ {/h}{br}","Cp1252");
                mPrinterDPP.drawPageFrame(0, 0, 220, 80, 0x01, 0x01);

                mPrinterDPP.setPageRegion(220, valor, 345, 80, 0);
                mPrinterDPP.setPageXY(0, 4);

                mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_dataanul) + "{/h}{br}","Cp1252");
                mPrinterDPP.drawPageRectangle(0, 0, 345, 32, 0x02);
                mPrinterDPP.setPageXY(0, 34);
                String text2 = denuncia.getZbdataanul2();
                if (!text2.equals("")) {
                    text2 = text2.replace(text2.substring(6,10),text2.substring(8,10));
                }
                String tempsfixe2 = denuncia.getTempsfixe2();
                if (text2.equals("")&&tempsfixe2 != null&&!tempsfixe2.equals("")) {
                    text2 = tempsfixe2.replace(tempsfixe2.substring(6,10),tempsfixe2.substring(8,10));
                }

                mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + text2 + "{/h}{br}");
                mPrinterDPP.drawPageFrame(0, 0, 345, 80, 0x01, 0x01);
                denuncia.setDataAnul2(text2);
                valor = valor + 80;
            }



            mPrinterDPP.printPage();
            mPrinterDPP.feedPaper(10);
            mPrinterDPP.selectStandardMode();
            mPrinterDPP.feedPaper(10);

        } catch (Exception ex) {
            String aux_ = ex.getMessage();

        }
    }

    /**
     * Prints an empty 565x160 signature frame as its own page for physical printers; for a virtual
     * printer it returns at once and prints nothing.
     */
    private void doPrintSignatura () {
        if (SingletonPrinter.getInstance().getPrinterDades().getImpresVirtual()) return;
        try {
            valor = 0;
            mPrinterDPP.reset();
            mPrinterDPP.selectPageMode();
            mPrinterDPP.selectCodetable(13);
            mPrinterDPP.setBlock(200);
            mPrinterDPP.setPageRegion(0, valor, 565, 200, 0);
            mPrinterDPP.setPageXY(0, 4);

            if (!SingletonPrinter.getInstance().getPrinterDades().getImpresVirtual()) {
                mPrinterDPP.drawPageFrame(0, 0, 565, 160, 0x01, 0x01);
            }

            mPrinterDPP.printPage();
            mPrinterDPP.feedPaper(10);
            mPrinterDPP.selectStandardMode();
            mPrinterDPP.feedPaper(10);


        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prints the alcohol diligence number on its own 50-dot page with a rectangle around it.
     */
    private void doPrintDiligencia() {
        try {
            valor = 0;
            mPrinterDPP.reset();
            mPrinterDPP.feedPaper(10);
            mPrinterDPP.selectPageMode();
            mPrinterDPP.selectCodetable(13);
            mPrinterDPP.setBlock(50);
            mPrinterDPP.setPageRegion(0, valor, 565, 50, 0);
            mPrinterDPP.setPageXY(0, 10);
            mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.infalco_numdili) + " : " +denuncia.getNumeroDiligenciaAlcoholemia()+ "{/s}{br}" , "Cp1252");
            valor = valor + 50;
            mPrinterDPP.drawPageRectangle(0, 0, 565, 50,  0x02);
            mPrinterDPP.printPage();
            mPrinterDPP.selectStandardMode();


        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prints the institution's legal text in small type on its own page, sized by
     * CalculaAlcadaCamp; doPrintTextLegalImg calls it when no legal-text image is available.
     * Exceptions are ignored.
     */
    private void doPrintTextLegal() {

        try {
            AlcadaCamp = Utilities.CalculaAlcadaCamp(institucio.getTextLegal(), 32, 47, 32);
            valor = 0;
            mPrinterDPP.reset();
            mPrinterDPP.feedPaper(10);
            mPrinterDPP.selectPageMode();
            mPrinterDPP.selectCodetable(13);
            mPrinterDPP.setBlock(AlcadaCamp);
            mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp, 0);
            mPrinterDPP.setPageXY(0, 4);

            mPrinterDPP.printTaggedText("{reset}{s}" + institucio.getTextLegal() + "{/s}{br}", "Cp1252");
            valor = valor + AlcadaCamp;

            mPrinterDPP.printPage();
            mPrinterDPP.selectStandardMode();

        } catch (Exception ex) {
        }
    }

    /**
     * Same as doPrintTextLegal for the Grua legal text, without a setBlock call before the region.
     */
    private void doPrintTextLegalGrua() {

        try {
            AlcadaCamp = Utilities.CalculaAlcadaCamp(institucio.getTextLegalGrua(), 32, 47, 32);
            valor = 0;
            mPrinterDPP.reset();
            mPrinterDPP.feedPaper(10);
            mPrinterDPP.selectPageMode();
            mPrinterDPP.selectCodetable(13);
            mPrinterDPP.setPageRegion(0, valor, 565, AlcadaCamp, 0);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText("{reset}{s}" + institucio.getTextLegalGrua() + "{/s}{br}", "Cp1252");
            valor = valor + AlcadaCamp;
            mPrinterDPP.printPage();
            mPrinterDPP.selectStandardMode();

        } catch (Exception ex) {
        }
    }

    /**
     * Picks the legal-text image: with multidioma "1", txtDen_ plus the INE code is tried first;
     * otherwise, or if it is missing, type "S" uses txtConv.png, "D" txtDenPol.png and other types
     * txtDen_ plus the zone, or txtDen.png. txtDen.png is the last image fallback, and with no
     * image at all a legal text longer than 10 characters is printed instead.
     */
    private void doPrintTextLegalImg() {
        Boolean esMulti = false;
            esMulti = institucio.getMultidioma().equals("1") ? true : false;

        Bitmap image = null;
        Bitmap tmp = null;
        if (esMulti) {
            String urlTxtLegal = session.getArrelApp_dades()+"txtDen_" + denuncia.getCodiINE() + ".png";
            File fl = new File(urlTxtLegal);
            if(fl.exists() && fl.isFile()){
                tmp = BitmapFactory.decodeFile(urlTxtLegal);
            }
        }
        if(tmp != null){
            image = tmp;
        }else{
            if (denuncia.getTipusbutlleti().equals("S")) {
                if (Utilities.chkfile(getApplicationContext(), session.getArrelApp_dades() + "txtConv.png")) {
                    image = BitmapFactory.decodeFile(session.getArrelApp_dades() + "txtConv.png");
                }
            } else if (denuncia.getTipusbutlleti().equals("D")) {
                if (Utilities.chkfile(getApplicationContext(), session.getArrelApp_dades() + "txtDenPol.png")) {
                    image = BitmapFactory.decodeFile(session.getArrelApp_dades() + "txtDenPol.png");
                }
            } else {
                if (Utilities.chkfile(getApplicationContext(), session.getArrelApp_dades() + "txtDen_" + denuncia.getZona() + ".png")) {
                    image = BitmapFactory.decodeFile(session.getArrelApp_dades() + "txtDen_" + denuncia.getZona() + ".png");
                } else {
                    image = BitmapFactory.decodeFile(session.getArrelApp_dades() + "txtDen.png");
                }
            }
        }

        if (image == null) {
            if(Utilities.chkfile(getApplicationContext(), session.getArrelApp_dades()+"txtDen.png")){
                image = BitmapFactory.decodeFile(session.getArrelApp_dades()+"txtDen.png");
            }
        }

        if (image != null) {
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = new int[width * height];
            image.getPixels(pixels, 0, width, 0, 0, width, height);

            mPrinterDPP.reset();
            mPrinterDPP.feedPaper(10);
            mPrinterDPP.printImage(image, 1, true);
            mPrinterDPP.feedPaper(20);
        } else if(institucio.getTextLegal() != null && !institucio.getTextLegal().equals("") && institucio.getTextLegal().length() > 10){
            doPrintTextLegal();
        }
    }

    /**
     * Prints txtDenGrua.png when the file exists. The text fallback runs only when the file exists
     * but cannot be decoded; a missing file prints nothing.
     */
    private void doPrintTextLegalImgGrua() {
        if(Utilities.chkfile(getApplicationContext(), session.getArrelApp_dades()+"txtDenGrua.png")){
            Bitmap image = BitmapFactory.decodeFile(session.getArrelApp_dades()+"txtDenGrua.png");
            if (image != null) {
                int width = image.getWidth();
                int height = image.getHeight();
                int[] pixels = new int[width * height];
                image.getPixels(pixels, 0, width, 0, 0, width, height);
                mPrinterDPP.reset();
                mPrinterDPP.feedPaper(10);
                mPrinterDPP.printImage(image, 0, true);
                mPrinterDPP.feedPaper(20);
            } else if(institucio.getTextLegalGrua() != null && !institucio.getTextLegalGrua().equals("") && institucio.getTextLegalGrua().length() > 10) {
                doPrintTextLegalGrua();
            }

        }

    }

    /**
     * Feeds 120 and then prints a 1x1 bitmap; errors are ignored.
     */
    private void doFeedPaperFinal() {
        Bitmap b = Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888);
        try {
            mPrinterDPP.reset();
            mPrinterDPP.feedPaper(120);
            mPrinterDPP.printImage( b, 1, true);

        } catch (Exception ex) {
        }

    }

    /**
     * Builds and shows an alert dialog on the main thread through mHandler.
     */
    private AlertDialog dialog(final int resIconId, final String title, final String msg) {
        final AlertDialog[] d = new AlertDialog[1];
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                d[0] = new AlertDialog.Builder(PrinterActivityDPP.this, R.style.AlertDialog)
                        .setTitle(title)
                        .setMessage(msg)
                        .create();

                d[0].setIcon(resIconId);
                d[0].show();
            }
        });
        return d[0];
    }

    /**
     * Shows an error dialog on the main thread, only while the window's root view is displayed.
     * Dismissing it finishes the activity, so a printing error reported through here ends the
     * screen.
     */
    private void error(final int resIconId, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getWindow().getDecorView().getRootView().isShown()) {
                    AlertDialog d = new AlertDialog.Builder(PrinterActivityDPP.this, R.style.AlertDialog)
                            .setTitle("Error")
                            .setMessage(msg)
                            .create();

                    d.setIcon(resIconId);

                    d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                    try {
                        d.show();
                    } catch (Exception ex) {

                    }
                }

            }
        });
    }

    /**
     * Updates the header icon and printer name on the main thread.
     */
    private void setPrinterInfo(final int resIconId, final String name) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ImageView icon = (ImageView) findViewById(R.id.icon);
                icon.setImageResource(resIconId);

                TextView text = (TextView) findViewById(R.id.name);
                text.setText(name);
            }
        });
    }


    /**
     * Reference from the ref_pag extra; empty means doPrintRebut leaves out the reference box.
     */
    private String strRefPag = "";

    private void doPrintRebut() {
        try {
            mPrinterDPP.reset();
            mPrinterDPP.selectPageMode();
            mPrinterDPP.setPageRegion(0, 0, 600, 80, 0);
            mPrinterDPP.setPageXY(0, 4);

            String textRebut = getString(R.string.pa_rebutpag);

            mPrinterDPP.printTaggedText("{reset}{center}{b}" + textRebut + "{br}");
            mPrinterDPP.setPageXY(0, 34);

            String capcalera = institucio.getTxtCapcalera();
            mPrinterDPP.printTaggedText("{reset}{center}" + capcalera + "{br}", "Cp1252");
            mPrinterDPP.setPageRegion(0, 100, 185, 65, 0);
            mPrinterDPP.setPageXY(0, 4);


            String butlText = getString(R.string.pa_butlleta);
            butlText = butlText.replace("?", "I");

            mPrinterDPP.printTaggedText("{reset}{center}{b}" + butlText + "{br}", "Cp1252");

            mPrinterDPP.drawPageRectangle(0, 0, 185, 32,0x02);
            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText("{reset}{center}" + RebutPagNoNom.strButlletiPag
                    + "{br}");
            mPrinterDPP.drawPageFrame(0, 0, 185, 65, 0x01, 0x01);

            mPrinterDPP.setPageRegion(185, 100, 145, 65, 0);
            mPrinterDPP.setPageXY(0, 4);

            mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_data)
                    + "{br}");

            mPrinterDPP.drawPageRectangle(0, 0, 145, 32,0x02);
            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText("{reset}{center}" + RebutPagNoNom.strDataPag + "{br}");
            mPrinterDPP.drawPageFrame(0, 0, 145, 65, 0x01, 0x01);

            mPrinterDPP.setPageRegion(330, 100, 90, 65, 0);
            mPrinterDPP.setPageXY(0, 4);

            mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_hora) + "{br}","Cp1252");

            mPrinterDPP.drawPageRectangle(0, 0, 90, 32,0x02);
            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText("{reset}{center}" + RebutPagNoNom.strHoraPag + "{br}");
            mPrinterDPP.drawPageFrame(0, 0, 90, 65, 0x01, 0x01);

            mPrinterDPP.setPageRegion(420, 100, 145, 65, 0);
            mPrinterDPP.setPageXY(0, 4);
            String importText = getString(R.string.pa_import);
            importText = importText.replace(" / ", "/");

            mPrinterDPP.printTaggedText("{reset}{center}{b}" + importText + "{br}");

            mPrinterDPP.drawPageRectangle(0, 0, 145, 32,0x02);
            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText("{reset}{center}"
                    + Utilities.FormatStrToStrMoneda(RebutPagNoNom.strImpPag) + "€{br}","Cp1252");
            mPrinterDPP.drawPageFrame(0, 0, 145, 65, 0x01, 0x01);


            valor = 165;
            mPrinterDPP.setPageRegion(0, 165, 565, 65, 0);
            mPrinterDPP.setPageXY(0, 4);
            String agentText = getString(R.string.pa_agentefectuacob);
            agentText = agentText.replace("?", "U");

            mPrinterDPP.printTaggedText("{reset}{center}{b}" + agentText + "{br}", "Cp1252");

            mPrinterDPP.drawPageRectangle(0, 0, 565, 32,0x02);
            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText("{reset}{center}" + session.getUsuari().toString() + "{br}");
            mPrinterDPP.drawPageFrame(0, 0, 565, 65, 0x01, 0x01);


            valor = 380 ;

            if (!strRefPag.equals("")) {
                valor = valor + 65;
                mPrinterDPP.setPageRegion(0, valor, 565, 65, 0);
                mPrinterDPP.setPageXY(0, 4);
                String refText = getString(R.string.pa_referencia);
                refText = refText.replace("?", "U");

                mPrinterDPP.printTaggedText("{reset}{center}{b}" + refText + "{br}", "Cp1252");

                mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 0x02);
                mPrinterDPP.setPageXY(0, 34);
                mPrinterDPP.printTaggedText("{reset}{center}" + strRefPag + "{br}");
                mPrinterDPP.drawPageFrame(0, 0, 565, 65, 0x01, 0x01);
            }

            valor = valor + 215;

            mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_pagrealitzat) + "{br}");
            mPrinterDPP.drawPageRectangle(0, 0, 565, 32,0x02);
            mPrinterDPP.setPageXY(0, 34);

            valor = valor + 32;
            mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
            mPrinterDPP.setPageXY(0, 4);
            String linia = "------------------------------";
            mPrinterDPP.printTaggedText("{reset}{center}{b}" + linia + "{br}");
            mPrinterDPP.drawPageRectangle(0, 0, 565, 32,0x02);
            mPrinterDPP.setPageXY(0, 34);


            mPrinterDPP.printPage();
            mPrinterDPP.selectStandardMode();
            mPrinterDPP.feedPaper(100);

        } catch (IOException ex) {
            error(R.drawable.page, getString(R.string.failed_print_page) + ". " + ex.getMessage());
        }
    }


    /**
     * Prints a parking receipt with fixed labels: ticket number, the current date and time, the
     * session user as operator, the plate and a fixed amount formatted from "5", then a validity
     * line of the current date with 18:00. Rows sit at y 0, 100 and 165, the validity row at 245,
     * the paid text at 445 and the dashed line at 477; a feed of 150 follows.
     */
    private void doPrintRebutAparcare() {
        try {
            mPrinterDPP.reset();
            mPrinterDPP.selectPageMode();
            mPrinterDPP.setPageRegion(0, 0, 600, 80, 0);
            mPrinterDPP.setPageXY(0, 4);

            String textRebut = "REBUT DE PAGAMENT";

            mPrinterDPP.printTaggedText("{reset}{center}{b}" + textRebut + "{br}");
            mPrinterDPP.setPageXY(0, 34);

            String capcalera = institucio.getTxtCapcalera();
            mPrinterDPP.printTaggedText("{reset}{center}" + capcalera + "{br}");

            mPrinterDPP.setPageRegion(0, 100, 185, 65, 0);
            mPrinterDPP.setPageXY(0, 4);


            String butlText = "TICKET";

            mPrinterDPP.printTaggedText("{reset}{center}{b}" + butlText + "{br}");

            mPrinterDPP.drawPageRectangle(0, 0, 185, 32,0x02);
            mPrinterDPP.setPageXY(0, 34);

            String tk = denuncia.getNumTicket();

            mPrinterDPP.printTaggedText("{reset}{center}" + tk
                    + "{br}");
            mPrinterDPP.drawPageFrame(0, 0, 185, 65, 0x01, 0x01);

            String strDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
            mPrinterDPP.setPageRegion(185, 100, 145, 65, 0);
            mPrinterDPP.setPageXY(0, 4);

            mPrinterDPP.printTaggedText("{reset}{center}{b}" + "DATA" + "{br}");

            mPrinterDPP.drawPageRectangle(0, 0, 145, 32,0x02);
            mPrinterDPP.setPageXY(0, 34);

            mPrinterDPP.printTaggedText("{reset}{center}" + strDate + "{br}");
            mPrinterDPP.drawPageFrame(0, 0, 145, 65, 0x01, 0x01);


            String strHora = new SimpleDateFormat("HH:mm").format(new Date());
            mPrinterDPP.setPageRegion(330, 100, 90, 65, 0);
            mPrinterDPP.setPageXY(0, 4);

            mPrinterDPP.printTaggedText("{reset}{center}{b}" + getString(R.string.pa_hora) + "{br}","Cp1252");

            mPrinterDPP.drawPageRectangle(0, 0, 90, 32,0x02);
            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText("{reset}{center}" + strHora + "{br}");
            mPrinterDPP.drawPageFrame(0, 0, 90, 65, 0x01, 0x01);


            mPrinterDPP.setPageRegion(420, 100, 145, 65, 0);
            mPrinterDPP.setPageXY(0, 4);
            String importText = "OPERARI";

            mPrinterDPP.printTaggedText("{reset}{center}{b}" + importText + "{br}");

            mPrinterDPP.drawPageRectangle(0, 0, 145, 32,0x02);
            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText("{reset}{center}"
                    + session.getUsuari().toString() + "{br}");
            mPrinterDPP.drawPageFrame(0, 0, 145, 65, 0x01, 0x01);


            valor = 165;
            mPrinterDPP.setPageRegion(0, 165, 282, 80, 0);
            mPrinterDPP.setPageXY(0, 4);
            String agentText = "MATRICULA";

            mPrinterDPP.printTaggedText("{reset}{center}{b}" + agentText + "{br}");

            mPrinterDPP.drawPageRectangle(0, 0, 282, 32,0x02);
            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + denuncia.getMatricula() + "{br}");
            mPrinterDPP.drawPageFrame(0, 0, 282, 80, 0x01, 0x01);


            mPrinterDPP.setPageRegion(282, valor, 282, 80, 0);
            mPrinterDPP.setPageXY(0, 4);
            String refText = "IMPORT";

            mPrinterDPP.printTaggedText("{reset}{center}{b}" + refText + "{br}");

            mPrinterDPP.drawPageRectangle(0, 0, 282, 32, 0x02);
            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + Utilities.FormatStrToStrMoneda("5") + "\u20AC{br}","Cp1252");
            mPrinterDPP.drawPageFrame(0, 0, 282, 80, 0x01, 0x01);


            valor = valor + 80;
            String tk2 = "";
            tk2 = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
            tk2 = tk2 + " " + "18:00";
            mPrinterDPP.setPageRegion(0, valor, 565, 80, 0);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText("{reset}{center}{b}" + "VALID FINS" + "{br}");
            mPrinterDPP.drawPageRectangle(0, 0, 565, 32, 0x02);
            mPrinterDPP.setPageXY(0, 34);
            mPrinterDPP.printTaggedText("{reset}{center}{h}{w}" + tk2 + "{br}");
            mPrinterDPP.drawPageFrame(0, 0, 565, 80, 0x01, 0x01);


            valor = valor + 200;

            mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
            mPrinterDPP.setPageXY(0, 4);
            mPrinterDPP.printTaggedText("{reset}{center}{b}" + "PAGAMENT REALITZAT EN METALIC" + "{br}");
            mPrinterDPP.drawPageRectangle(0, 0, 565, 32,0x02);
            mPrinterDPP.setPageXY(0, 34);

            valor = valor + 32;
            mPrinterDPP.setPageRegion(0, valor, 565, 32, 0);
            mPrinterDPP.setPageXY(0, 4);
            String linia = "------------------------------";
            mPrinterDPP.printTaggedText("{reset}{center}{b}" + linia + "{br}");
            mPrinterDPP.drawPageRectangle(0, 0, 565, 32,0x02);
            mPrinterDPP.setPageXY(0, 34);


            mPrinterDPP.printPage();
            mPrinterDPP.selectStandardMode();
            mPrinterDPP.feedPaper(150);

        } catch (IOException ex) {
            error(R.drawable.page, getString(R.string.failed_print_page) + ". " + ex.getMessage());
        }
    }

    /**
     * False when either auxInfrac[6] or auxInfrac[8] formats as exactly "0.00", true otherwise.
     */
    private boolean isNoDescompteOrImportHasta() {
        boolean isNoDes = true;

        String importDescompte = Utilities.FormatStrToStrMoneda(PreviewActivity.auxInfrac[6]);
        String importHasta = Utilities.FormatStrToStrMoneda(PreviewActivity.auxInfrac[8]);
        List<String> aux = Arrays.asList(new String[]{importDescompte, importHasta});
        for (String s : aux) {
            if (s.equals("0.00")) {
                isNoDes = false;
            }
        }
        return isNoDes;
    }

    /**
     * Renders the text as a strip of character tiles. A character that parses as a digit gets a
     * 40x44 white tile with a black glyph from the bundled font asset at size 56; any other
     * character makes parseInt throw and gets a 35x44 dark grey tile with a white sans-serif glyph
     * at size 45, or 37 for "M". Example: "12AB" yields tiles of width 40, 40, 35 and 35, joined
     * into a 150x44 bitmap.
     */
    private Bitmap generateImageAnulacio(String text) {
        char[] mArray = text.toCharArray();
        ArrayList<Bitmap> lst = new ArrayList<>();
        for (Character character:mArray){
           // digits use the bundled font, any other character goes to the fallback style
           try {
            Bitmap bitmap = Bitmap.createBitmap(40, 44, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            int number = Integer.parseInt(String.valueOf(character));
            Typeface typefaceExternal = Typeface.createFromAsset(getApplicationContext().getAssets(), String.format(Locale.US,"fonts/%s","Inconsolata-Bold.ttf"));
            paint.setTypeface(typefaceExternal);
            paint.setTextSize(56);
            canvas.drawColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            canvas.drawText(String.valueOf(character),0,42,paint);
            lst.add(bitmap);
           }catch (Exception e){
            Bitmap bitmap = Bitmap.createBitmap(35, 44, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Typeface typefaceExternal = Typeface.create("sans-serif", Typeface.NORMAL);
            paint.setTypeface(typefaceExternal);
            paint.setTextSize(45);
            if (character.equals('M')) paint.setTextSize(37);

            canvas.drawColor(Color.DKGRAY);
            paint.setColor(Color.WHITE);

            canvas.drawText(String.valueOf(character),6,36,paint);
            lst.add(bitmap);
           }


        }
        Bitmap rBitmap = combineImageIntoOne(lst);
        return rBitmap;
    }

    /**
     * The width is the sum of all tile widths. The height comes from the taller bitmap of the last
     * adjacent pair, or from the only tile of a one-character key.
     */
    private Bitmap combineImageIntoOne(ArrayList<Bitmap> bitmaps) {
        int w = 0, h = 0;
        for (int i = 0; i < bitmaps.size(); i++) {
            if (i < bitmaps.size() - 1) {
                Bitmap bmp = null;
                if (bitmaps.get(i).getHeight() > bitmaps.get(i + 1).getHeight()) {
                    bmp = bitmaps.get(i);
                } else bmp = bitmaps.get(i + 1);
                h = bmp.getHeight();
            }
            h = Math.max(h, bitmaps.get(i).getHeight());
            w += bitmaps.get(i).getWidth();

        }
        // Tiles are drawn left to right at top 0, each starting where the previous one ended; an
        // empty list gives a 0x0 size, which Bitmap.createBitmap rejects with
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int top = 0, left = 0;
        for (int i = 0; i < bitmaps.size(); i++) {
            Log.d("HTML", "Combine: " + i + "/" + bitmaps.size() + "1");
            if (i == 0) {
                left = 0;
            } else {
                left += bitmaps.get(i - 1).getWidth();
            }

            canvas.drawBitmap(bitmaps.get(i), left, top, null);
        }
        return bitmap;
    }

    /**
     * Encodes the text as a QR BitMatrix sized by QRcodeWidth in both directions and turns it into
     * a bitmap with BarcodeEncoder. Text the writer rejects with IllegalArgumentException yields
     * null; a WriterException propagates to the caller.
     */
    private Bitmap textToImage(String text, final int QRcodeWidth, final int QRcodeHeight) throws WriterException, NullPointerException {
        BitMatrix matrix;
        try{
            MultiFormatWriter writer = new MultiFormatWriter();
            matrix = writer.encode(text, BarcodeFormat.QR_CODE, QRcodeWidth, QRcodeWidth, null);
        }catch (IllegalArgumentException ex){
            return null;
        }
        BarcodeEncoder encoder = new BarcodeEncoder();
        Bitmap bitmap = encoder.createBitmap(matrix);
        return bitmap;
    }

    /**
     * Builds a QR bitmap of the given size from UTF-8 text with the error-correction hint 1 and a
     * margin of 1, painting set modules with 0x00000000 and the others with 0xFFFFFFFF into an
     * RGB_565 bitmap, which has no alpha, so set modules appear black. Returns null on
     * WriterException.
     */
    public Bitmap generate(String text, int width, int height) {
        HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, 1);
        hints.put(EncodeHintType.MARGIN, 1);

        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);

            int black = 0x00000000;
            int white = 0xFFFFFFFF;

            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x,y)) {
                        pixels[y * width + x] = black;
                    } else {
                        pixels[y * width + x] = white;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);
            return bitmap;

        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True when the integer part of the cancellation amount is positive. Without a separator the
     * whole string is parsed; otherwise the part before "." and then the part before "," are
     * tried, a later success overwriting. Examples: "3,50" gives 3 and true; "0,50" gives 0 and
     * false; "1.200,00" gives 1 from the "." split, then parsing "1.200" fails and 1 is kept, so
     * true. Unparsable input yields false.
     */
    private boolean isImportAnulacio() {
        boolean hasImportAn = false;
        final String[] separadors = { ".", ",", };
        String importAnulaco = denuncia.getZbimpanul();
        int numAnul = 0;
        try {
            if (!(importAnulaco.contains(".") || importAnulaco.contains(","))) {
                numAnul = Integer.parseInt(importAnulaco);
            } else {
                for (int i = 0; i < separadors.length; i++) {
                    if (importAnulaco.contains(separadors[i])) {
                        numAnul = Integer.parseInt(importAnulaco.split(java.util.regex.Pattern.quote(separadors[i]))[0]);
                    }
                }
            }
        } catch (Exception e) {}
        if (numAnul > 0) {
            hasImportAn = true;
        }
        return hasImportAn;
    }

    /**
     * Prints text in small type in standard mode, then feeds 10; an IOException shows the error
     * dialog.
     */
    private void doPrintStandardText(String text){
        try {
            mPrinterDPP.reset();
            mPrinterDPP.selectStandardMode();
            mPrinterDPP.printTaggedText("{reset}{s}" + text + "{br}", "Cp1252");
            mPrinterDPP.feedPaper(10);
        }catch (IOException ex){
            error(R.drawable.page, getString(R.string.failed_print_page) + ". " + ex.getMessage());
        }
    }


    /**
     * Prints a one-dot-high frame of the given width as its own page; imprimir uses 384 dots under
     * the instructor text.
     */
    private void doPrintSeparator(int largeur){
        try{
            mPrinterDPP.reset();
            mPrinterDPP.selectPageMode();
            mPrinterDPP.setPageRegion(0,0,largeur,1,0);
            mPrinterDPP.drawPageFrame(0,0,largeur,1,0x01,0x01);
            mPrinterDPP.printPage();
            mPrinterDPP.selectStandardMode();
        }catch (IOException ex){
            error(R.drawable.page, getString(R.string.failed_print_page) + ". " + ex.getMessage());

        }
    }



}
