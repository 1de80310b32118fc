/*
 * Builds and drives the tabbed screen where a denuncia is filled in, with each tab hosting its own
 * activity. onCreate reads the launch extras to pick a source, then adds either the offence tabs
 * (infraccio, lloc, optional vehicle, infractor, imprimir) or the zona blava tabs (optional
 * alarma, radar and cercador, then zonablava, fotos, imprimir). State is shared through singletons
 * and static fields: the current Denuncia, the institution settings, and the static tabHost and
 * source. onResume reads these to jump to the tab named by SingletonMenu's pending value, then
 * clears that value. The base context is wrapped with the app's chosen locale, and a base-activity
 * receiver is registered in onCreate and removed in onDestroy.
 */
package com.android.SOM_PDA;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.Denuncia;
import com.FactoryGeneradorNumButlleti;
import com.SessionSingleton;
import com.SingletonDenuncia;
import com.UtlButlleti;
import com.android.SOM_PDA.Alarms.AlarmaActivity;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.android.SOM_PDA.DGT.DGT;
import com.android.SOM_PDA.DGT.SingletonDgt;
import com.android.SOM_PDA.DeltaCar.DeltaCarNotificacions;
import com.android.SOM_PDA.PropostaCar.Policia.PropostaCarPoliciaActivity;
import com.android.SOM_PDA.PropostaCar.Utilities.FileUtilities;
import com.beans.IdiomaSingleton;
import com.beans.Institucio;
import com.beans.Session;
import com.beans.enums.TipoDenuncia;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.iGeneradorNumButlleti;
import com.utilities.Utilities;

import java.util.Locale;

public class NovaDenTab extends AppBaseTabActivity implements OnTabChangeListener {

    /**
     * Item id of the print entry added in onCreateOptionsMenu.
     */
    private static final int MENU_GET_REVIEWS = Menu.FIRST;
    private String matricula = "";
    /**
     * Holds the pending menu name that onResume turns into a tab switch.
     */
    private SingletonMenu smenu = SingletonMenu.getInstance();
    private SingletonCercadorMatricula sm = SingletonCercadorMatricula.getInstance();
    private String idbutlleti;
    private Intent intent;
    private View tabView;

    /**
     * Reset to false in every onCreate, so a new screen starts with no print error.
     */
    private Boolean isPrintError = false;

    /**
     * Extra key whose value becomes source, and so decides which set of tabs is built.
     */
    public static String SRC ="src_menu";

    // constants
    public static final String DGT = "dgt";

    public static String ButExist;
    /**
     * Read when tabs are built: "D" adds the vehicle tab and "S" reveals the non-notification
     * fields. It is also passed to the number generator.
     */
    public static String TipusButlleti;
    private Institucio institucio = SingletonInstitucion.getInstance().getInstitucio();
    public static boolean tornarOCR;
    public static boolean tornarFerFotos;
    public static String crida;
    /**
     * Static, so the screen's tabs are reachable outside this instance; it is set in onCreate and
     * used again by onResume.
     */
    public static TabHost tabHost;
    public static String novaDenOpened ="";
    public static boolean isDgt=false;
    /**
     * Last created instance, kept so that finalizarNovaDen can close it from any caller. It stays
     * null until the first onCreate.
     */
    static Activity novaDenActivity;

    public static void finalizarNovaDen () {
       if (novaDenActivity!= null)
            novaDenActivity.finish();
    }

    /**
     * Set once in onCreate and read by onResume and onCreateOptionsMenu, so both depend on
     * onCreate having run.
     */
    public static String source; // Origen de pantalla

    @Override
   public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Re-applies the app language after a configuration change, such as a rotation, which
        // could otherwise reload resources in the system language.
        Utilities.SetIdioma(getApplicationContext());
    }

     @Override
    protected void onResume() {

        super.onResume();


         // A pending value may carry extra data after "%%"; only the part before it names the tab.
         // For example, "vehicle%%X" becomes "vehicle".
         String vienedespues = smenu.getMenu_to_open();
         if (vienedespues.contains("%%")){
             String array[]  = vienedespues.split("%%");
             vienedespues = array[0];
         }
         if(vienedespues.length() > 0){
             int indice = 0;
            Denuncia denuncia = SingletonDenuncia.getInstance().getDenuncia();

            // The place of the default label has no effect on matching, so "pais" and "fotos"
            // still map to 5 and 6. Any other name gives -1, which no case in the next switch
            // handles, so the tab stays as it is.
            switch(vienedespues){
                case "zonablava":
                    indice = 0;
                    break;

                case "lloc":
                    indice = 1;
                    break;

                case "infractor":
                    indice = 2;
                    break;

                case "infraccio":
                    indice = 3;
                    break;

                case "vehicle":
                    indice = 4;
                    break;

                default:
                    indice = -1;
                    break;

                case "pais":
                    indice = 5;
                    break;

                case "fotos":
                    indice = 6;
                    break;
            }

            switch (indice){
                case 0:
                    tabHost.setCurrentTabByTag("zonablava");
                    break;
                case 1:
                    tabHost.setCurrentTabByTag("lloc");
                    break;
                case 2:
                    tabHost.setCurrentTabByTag("infractor");
                    break;
                case 3:
                    tabHost.setCurrentTabByTag("infraccio");
                     break;
                // Zona blava butlletins (type "Z") have no vehicle tab, so both the vehicle and
                // country requests fall back to the zonablava tab.
                case 4:
                    if(denuncia.getTipusbutlleti().equals("Z")) {
                        tabHost.setCurrentTabByTag("zonablava");
                    }else {
                        tabHost.setCurrentTabByTag("vehicle");
                    }
                    break;
                case 5:
                    if(denuncia.getTipusbutlleti().equals("Z")) {
                        tabHost.setCurrentTabByTag("zonablava");
                    }else {
                        tabHost.setCurrentTabByTag("vehicle");
                    }
                    break;
                case 6:
                    // For source "ND" the photos request lands on the lloc tab. Otherwise only
                    // type "Z" uses the fotos tab, which exists only in the zona blava set.
                    if(source.equals("ND")){
                        tabHost.setCurrentTabByTag("lloc");
                    }else{
                        if(denuncia.getTipusbutlleti().equals("Z")){
                            tabHost.setCurrentTabByTag("fotos");
                        }else {
                            tabHost.setCurrentTabByTag("lloc");
                        }
                    }
                    break;
            }

         }else{

             // With nothing pending, a return to an offence-entry screen always shows the
             // infraccio tab.
             if (source.equals(ConstMENU.NOVADEN_ID) || source.equals(ConstMENU.REPDEN_ID) || source.equals(ConstMENU.NOVASAN_ID)) {
                 tabHost.setCurrentTabByTag("infraccio");
             }

         }

         /**
         * Cada vez que volvemos de una pantalla a nueva denuncia reseteamos la variable.
         */
         SingletonMenu.getInstance().setMenu_to_open("");

    }

    /**
     * En el caso de soltar el botón de atrás
     */
    @Override
    public void onBackPressed(){
        // Closes the whole tab screen rather than letting a back press act inside the current tab.
        this.finish();
    }

    public Boolean getPrintError() {
        return isPrintError;
    }

    public void setPrintError(Boolean printError) {
        isPrintError = printError;
    }

    @Override
   public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.maintab);

        // The layout that holds the TabHost and the floating button is set before the base class
        // onCreate runs.
        super.onCreate(savedInstanceState);
        isPrintError = false;
        // Paired with unRegisterBaseActivityReceiver in onDestroy.
        registerBaseActivityReceiver();
        Denuncia denuncia = SingletonDenuncia.getInstance().getDenuncia();

        FloatingActionButton fabBackToPropostaCar = findViewById(R.id.fabBackToPropostaCar);

        // Only for PropostaCar denuncias, the button deletes the temporary photos of the current
        // butlleti and reopens PropostaCarPoliciaActivity with propostaCarBack set. This activity
        // is not finished by the button.
        if (denuncia.getTipoDenuncia().equals(TipoDenuncia.PROPOSTA_CAR_POL) ||
                denuncia.getTipoDenuncia().equals(TipoDenuncia.PROPOSTA_CAR_ZB)){
            fabBackToPropostaCar.setVisibility(View.VISIBLE);
            fabBackToPropostaCar.setOnClickListener(view -> {
                FileUtilities.deleteTmpFotos(SingletonDenuncia.getInstance().getDenuncia().getButlleti());
                Intent newIntent = new Intent(this, PropostaCarPoliciaActivity.class);
                newIntent.putExtra("propostaCarBack", true);
                startActivity(newIntent);
            });
        }else{
            fabBackToPropostaCar.setVisibility(View.GONE);
        }

        // Set before any tab is built, so finalizarNovaDen can already reach this instance.
        novaDenActivity = this;

        tabHost = getTabHost();

        novaDenOpened = "1";

        // obtenemos informacion de la denuncia
        Bundle b = getIntent().getExtras();
        if (b != null) {
            boolean dgt = b.getBoolean(DGT);
            // dades del vehicle de la consulta DGT
            if (dgt) {
                Denuncia d = SingletonDenuncia.getInstance().getDenuncia();
                DGT d_dgt = SingletonDgt.getInstance().getDgt();
                d.setMatricula(d_dgt.getMatricula());
                d.setModel(d_dgt.getModelo());
                d.setIdMarca(UtlButlleti.getCodMarca(d_dgt.getMarca()));
            }
            // With no SRC extra, source is "empty", which matches neither set of tabs. A non-empty
            // matricula always overrides it with "ZBD".
            source = b.getString(SRC, "empty");
            matricula = b.getString("matricula", "");
            if (!matricula.equals("")) {
                source = "ZBD";
            }
            // Kept only for the print menu, which forwards it to PreviewActivity.
            if (b.getString("idbutlleti") != null) {
                idbutlleti = b.getString("idbutlleti");
            }

        } else {
            // With no extras at all, the screen opens as a new zona blava denuncia.
            source = ConstMENU.ZBDEN_ID;
        }
        if (source.equals(ConstMENU.NOVADEN_ID) || source.equals(ConstMENU.REPDEN_ID) || source.equals(ConstMENU.NOVASAN_ID) || source.equals(ConstMENU.PROPOSTA_CAR_POLICIA) || source.equals(ConstMENU.PROPOSTA_CAR_ZB)) {


            // A fresh Intent is built for each tab because each TabSpec keeps the Intent it is
            // given. Every tab of this set gets isPropostaCarDenuncia when the launch extras carry
            // it.
            this.intent = new Intent().setClass(this, InfraccioBBDD.class);

            /**
             * Si el origen es propostaCar revisión hay que pasarle un extra.
             */
            if (b != null && b.getBoolean("isPropostaCarDenuncia")){
                intent.putExtra("isPropostaCarDenuncia", true);
            }

            tabView =  createTabView(tabHost.getContext(), R.string.novadentab_infraccio, R.drawable.ic_tab_infraccio, false);

            TabSpec infraccio_tab = tabHost.newTabSpec("infraccio").setIndicator(tabView).setContent(this.intent);

            tabHost.addTab(infraccio_tab);

            this.intent = new Intent().setClass(this, LlocTabActivity.class);

            if (b != null && b.getBoolean("isPropostaCarDenuncia")){
                intent.putExtra("isPropostaCarDenuncia", true);
            }

            tabView =  createTabView(tabHost.getContext(), R.string.novadentab_lloc, R.drawable.ic_tab_lloc,false);
            TabSpec lloc_tab = tabHost.newTabSpec("lloc").setIndicator(tabView).setContent(this.intent);

            tabHost.addTab(lloc_tab);

            // Only type "D" gets a vehicle tab and the country-code list.
            if (TipusButlleti != null && TipusButlleti.equals("D")) {
                this.intent = new Intent().setClass(this, Vehicle.class);

                if (b != null && b.getBoolean("isPropostaCarDenuncia")){
                    intent.putExtra("isPropostaCarDenuncia", true);
                }

                tabView =  createTabView(tabHost.getContext(), R.string.novadentab_vehicle, R.drawable.ic_tab_veh,false);
                TabSpec vehicle_tab = tabHost.newTabSpec("vehicle").setIndicator(tabView).setContent(this.intent);
                tabHost.addTab(vehicle_tab);

                Vehicle.ArrSiglaPais =  Utilities.getArraySiglaPais(this, institucio);
            } else
                HabilitaCampsTipusSancio();
            this.intent = new Intent().setClass(this, InfractorBBDD.class);

            if (b != null && b.getBoolean("isPropostaCarDenuncia")){
                intent.putExtra("isPropostaCarDenuncia", true);
            }

            tabView =  createTabView(tabHost.getContext(), R.string.novadentab_infractor, R.drawable.ic_tab_inf,false);
            TabSpec infractor_tab = tabHost.newTabSpec("infractor").setIndicator(tabView).setContent(this.intent);
            tabHost.addTab(infractor_tab);

              this.intent = new Intent().setClass(this, PreviewActivityHandler.class);

            if (b != null && b.getBoolean("isPropostaCarDenuncia")){
                intent.putExtra("isPropostaCarDenuncia", true);
            }

            tabView =  createTabView(tabHost.getContext(), R.string.novadentab_imprimir, R.drawable.printer_yw, false);

            TabSpec printer_tab = tabHost.newTabSpec("imprimir").setIndicator(tabView).setContent(this.intent);

            tabHost.addTab(printer_tab);

            tabHost.setCurrentTabByTag("infraccio");
        }else if (source.equals(ConstMENU.ZBDEN_ID) || source.equals(ConstMENU.ZBREPDEN_ID)){

            // A new butlleti number is generated only when no matricula was passed in.
            if(matricula.equals("")) {

                crearNumButlleta();
            }

            // The alarm tab needs the institution alarm option set to "1" and an institution code
            // other than "17991".
            if(institucio.getOpcAlarm().equals("1") && !institucio.getCodInstit().equals("17991")){
                this.intent = new Intent(this, AlarmaActivity.class);
                tabView =  createTabView(tabHost.getContext(), R.string.gps_activar_alarma, R.drawable.alarmablanc, false);
                TabSpec alarma_tab = tabHost.newTabSpec("alarma").setIndicator(tabView).setContent(this.intent);
                tabHost.addTab(alarma_tab);
            }


            // The null check comes first because this option can be absent. The tab is added only
            // when the option is "1".
            if(institucio.getMostrarPestanyaDeltaCar()!= null && institucio.getMostrarPestanyaDeltaCar().equals("1")){
                this.intent = new Intent().setClass(this, DeltaCarNotificacions.class);
                tabView =  createTabView(tabHost.getContext(), R.string.novadentab_radar, R.drawable.icono_pestanya_delta_car, false);
                TabSpec radar_tab = tabHost.newTabSpec("radar").setIndicator(tabView).setContent(this.intent);
                tabHost.addTab(radar_tab);
            }


            if (SingletonInstitucion.getInstance().getInstitucio().getAPARCARE().equals("1")) {
                this.intent = new Intent().setClass(this, ZBSearch.class);
                tabView =  createTabView(tabHost.getContext(), R.string.novadentab_zbsearch, R.drawable.search_yw, false);
                TabSpec search_tab = tabHost.newTabSpec("cercador").setIndicator(tabView).setContent(this.intent);
                tabHost.addTab(search_tab);
            }

            // The zonablava, fotos and imprimir tabs are always added in this set. The print tab
            // hosts VoidActivity, not the preview.
            this.intent = new Intent().setClass(this, ZonaBlava.class);
            tabView =  createTabView(tabHost.getContext(), R.string.novadentab_zonablava, R.drawable.parking, false);
            TabSpec ZonaBlava_tab = tabHost.newTabSpec("zonablava").setIndicator(tabView).setContent(this.intent);
            tabHost.addTab(ZonaBlava_tab);

            this.intent = new Intent().setClass(this, FotosZB.class);

            int id_string_to_set= R.string.novadentab_fotos;

            // Institutions that record video get the media caption in place of the photos caption.
            if(institucio.isVideoGrab())
                id_string_to_set = R.string.novadentab_media;

            tabView =  createTabView(tabHost.getContext(), id_string_to_set, R.drawable.ic_camara_yp, false);
            TabSpec FotosZb_tab = tabHost.newTabSpec("fotos").setIndicator(tabView).setContent(this.intent);

            tabHost.addTab(FotosZb_tab);

            this.intent = new Intent().setClass(this, VoidActivity.class);
            tabView =  createTabView(tabHost.getContext(), R.string.novadentab_imprimir, R.drawable.printer_yw, false);
            TabSpec printer_tab = tabHost.newTabSpec("imprimir").setIndicator(tabView).setContent(this.intent);

            tabHost.addTab(printer_tab);

            // An incoming matricula is written into the denuncia and the zonablava tab is opened.
            // Otherwise the cercador tab is selected, and that tab is added only when APARCARE is
            // "1".
            if (!matricula.equals("")) {
                SingletonDenuncia.getInstance().getDenuncia().setMatricula(matricula);
                tabHost.setCurrentTabByTag("zonablava");
            } else
                tabHost.setCurrentTabByTag("cercador");
        }


        // Runs after both sets are built, so when the DeltaCar option is "1" the radar tab is
        // selected last. Only the zona blava set adds a tab with that tag.
        if (SingletonInstitucion.getInstance().getInstitucio().getMostrarPestanyaDeltaCar()!= null && SingletonInstitucion.getInstance().getInstitucio().getMostrarPestanyaDeltaCar().equals("1")) {
            tabHost.setCurrentTabByTag("radar");
        }

        tabHost.getTabWidget().setBackgroundResource(R.color.back_color);

    }

    @Override
     protected void onStart() {
        super.onStart();
    }

    @Override
    public void onTabChanged(String arg0) {
        // Both tag checks take no action; the only effect is logging the selected tag.
        if (arg0.equals("alarma")) {

        } else if (arg0.equals("infaccio")) {

        }
        Log.d("novaDenTab", arg0);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup of this activity then uses the language held in IdiomaSingleton,
        // not the system one.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {

        Locale locale = IdiomaSingleton.getInstance().getCodidiomaLocale();

        // Also changes the JVM-wide default locale, which affects formatting everywhere in the
        // process.
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }
        return updateResourcesLocaleLegacy(context, locale);

    }


    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context,
                                                Locale locale)
    {
        Configuration configuration = context.getResources()
                .getConfiguration();
        // From API 24 the locale goes into a copied configuration, and a new context built from it
        // is returned.
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context,
                                                      Locale locale)
    {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Before API 24 the shared Resources are updated in place and the same context is
        // returned.
        configuration.locale = locale;
        resources.updateConfiguration(configuration,
                resources.getDisplayMetrics());
        return context;
    }

    /**
     * Genera y guarda un número de butlleta si hay una sesión activa
     */
    private void crearNumButlleta(){

        iGeneradorNumButlleti generadorNumButlleti = null;
        try {
            // A null or non-numeric format makes parseInt throw, and the catch then falls back to
            // generator format 0.
            Integer formatButlleta = Integer.parseInt(institucio.getFormatButlleta());
            if (formatButlleta != null)
                generadorNumButlleti = FactoryGeneradorNumButlleti.generaNumButlleti(formatButlleta);
        }catch (Exception e){
            Log.e("Principal:", "crearNumButlleta() " + e.getMessage().toString());
            generadorNumButlleti = FactoryGeneradorNumButlleti.generaNumButlleti(0);
        }

        SessionSingleton mSessionSingleton = SessionSingleton.getInstance();
        // Without an active session nothing is generated. With one, the number is built from the
        // institution, TipusButlleti, ButExist, IniciBBDD.gb and Principal.idterminal.
        if (mSessionSingleton.hasSession()) {
            Session session = mSessionSingleton.getSession();
            generadorNumButlleti.generaNumButlleti("", institucio, TipusButlleti, session, IniciBBDD.gb, ButExist, Principal.idterminal);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The print entry exists only for new and repeated denuncias. Its Intent is started when
        // the item is chosen, and idbutlleti is added only when it is non-empty.
        if (source.equals(ConstMENU.NOVADEN_ID) || source.equals(ConstMENU.REPDEN_ID)) {
            final MenuItem item1 = menu.add(0, MENU_GET_REVIEWS, 0,
                    R.string.novadentab_imprimir);
            Intent i = new Intent(this, PreviewActivity.class);
            if(idbutlleti != null && idbutlleti.length()>0)
                i.putExtra("idbutlleti", idbutlleti);
            item1.setIntent(i);

        }
        // Returning true shows the menu even when no item was added.
        return true;
    }

    public void HabilitaCampsTipusSancio() {
        // For type "S", the instrument and points controls are hidden and the non-notification
        // list and buttons are shown. These are static views of InfraccioBBDD, and only the two
        // list views are null-checked, so the others must already exist.
        if ("S".equals(TipusButlleti)) {
            InfraccioBBDD.btninstrumesures.setVisibility(View.GONE);
            InfraccioBBDD.objPunts.setVisibility(View.GONE);
            InfraccioBBDD.lbPunts.setVisibility(View.GONE);
            InfraccioBBDD.lb_nonotif.setVisibility(View.VISIBLE);
            if (InfraccioBBDD.objListnonotif != null)
                InfraccioBBDD.objListnonotif.setVisibility(View.VISIBLE);
            if (InfraccioBBDD.ac_objListNotif != null)
                InfraccioBBDD.ac_objListNotif.setVisibility(View.VISIBLE);
            InfraccioBBDD.btnClearNonotif.setVisibility(View.VISIBLE);
            InfraccioBBDD.btnListNonotif.setVisibility(View.VISIBLE);
        }
    }


    private static View createTabView(final Context context, int text_id, int icon, boolean es_tab_zonablava){


        int content_to_set=0;
        LayoutInflater inflater = LayoutInflater.from(context);

        // Picks the zona blava tab layout only when the flag is set; every call here passes false,
        // so tab_custom is used.
        if(es_tab_zonablava){
            content_to_set = R.layout.tab_customzb;
        }else{
            content_to_set = R.layout.tab_custom;
        }

        final View tabView;

        // Inflated without a parent because TabHost attaches the view as the tab indicator.
        tabView =  inflater.inflate(content_to_set, null, false);

        final TextView txtTitle = tabView.findViewById(R.id.tabTitleText);
        txtTitle.setText(text_id);
        ImageView txtIcon =(ImageView)tabView.findViewById(R.id.tabIcon);
        txtIcon.setImageResource(icon);

        return tabView;

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Removes the receiver registered in onCreate.
        unRegisterBaseActivityReceiver();
    }
}
