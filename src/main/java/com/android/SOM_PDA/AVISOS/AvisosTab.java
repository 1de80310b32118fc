package com.android.SOM_PDA.AVISOS;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.SessionSingleton;
import com.android.SOM_PDA.AppBaseTabActivity;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.android.SOM_PDA.GPS.LocationHandler;
import com.android.SOM_PDA.GPS.LocationService;
import com.android.SOM_PDA.GPS.OnLocationUpdateListener;
import com.android.SOM_PDA.GPS.SingletonGpsLocation;
import com.android.SOM_PDA.LocaleManager;
import com.android.SOM_PDA.LocaleUtility;
import com.android.SOM_PDA.PreviewActivity;
import com.android.SOM_PDA.R;
import com.utilities.Utilities;

import java.util.Locale;

/**
 * Pestanya de avisos
 * Conté les pestanyes per triar l'assumpte d'un avís nou, emplenar-ne les dades i veure l'històric d'avisos
 */
public class AvisosTab extends AppBaseTabActivity implements TabHost.OnTabChangeListener {

    private View tabView;
    private Intent intent;
    public AvisosDataBaseConsultas avisosDataBaseConsultas;
    private LocationHandler lh;
    public static TabHost tabHost;
    public static boolean isDgt;
    public static String crida;
    public static String source;
    public static boolean tornarFerFotos;
    public static boolean tornarOCR;
    public static String ButExist;
    public static String TipusButlleti;
    private ProgressDialog mDialog;
    private AvisosDataBaseHelper utlAvisos;
    public static String novaDenOpened = "";
    static android.app.Activity novaDenActivity;

    private String matricula = "";

    private LocaleManager localeManager;
    public static String SRC = "src_menu";
    private static final int MENU_GET_REVIEWS = Menu.FIRST;

    /**
     * Does nothing while no activity is stored in novaDenActivity.
     */
    public static void finalizarNovaDen(){
        if(novaDenActivity != null){
            novaDenActivity.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        localeManager.setLocale(this);
    }



    /**
     * Funcio que s'executa al fer onResume i inicialitza el servei de localitzacio
     */
    @Override
    protected void onResume() {
        super.onResume();
        // startForegroundService exists only from API 26, so older versions never start the
        // service here. A service already running is left running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startlocationService();
        }
    }

    /**
     * Al clicar el botó enrere tanca l'activity
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Funcio que s'executa en crear l'activity.
     * Crea les tres pestanyes de l'activity: assumpte, dades i històric
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout has to supply the TabHost that getTabHost returns below.
        setContentView(R.layout.maintab);
        super.onCreate(savedInstanceState);
        registerBaseActivityReceiver();

        // The field is static, so it always points to the tab host of the most recently created
        // instance.
        tabHost = getTabHost();

        // When extras are present, source keeps whatever static value it already held.
        if(getIntent().getExtras()==null){
            source = ConstMENU.ZBDEN_ID;

        }

        // Pestanya de nou avís
        intent = new Intent().setClass(this, NewAvisActivity.class);
        // Tabs are added in the order new notice, data, history, so they take indexes 0, 1 and 2.
        tabView = createTabView(tabHost.getContext(), R.string.avistab_asunto, R.drawable.ic_tab_avis_new, false);
        TabHost.TabSpec spec = tabHost.newTabSpec("newavis").setIndicator(tabView).setContent(intent);
        tabHost.addTab(spec);

        // Pestanya de dades de l'avís
        intent = new Intent().setClass(this, DadesAvisActivity.class);
        tabView = createTabView(tabHost.getContext(), R.string.avistab_datos, 0, false);
        spec = tabHost.newTabSpec("dades").setIndicator(tabView).setContent(intent);
        tabHost.addTab(spec);

            // Pestanya d'històric
            intent = new Intent().setClass(this, HistoricAvisActivity.class);
            tabView = createTabView(tabHost.getContext(), R.string.avistab_historic, R.drawable.ic_tab_avis_historic, false);
            spec = tabHost.newTabSpec("historic").setIndicator(tabView).setContent(intent);
            tabHost.addTab(spec);
        // Color de fons de les pestanyes
        tabHost.getTabWidget().setBackgroundResource(R.color.back_color);

        // Crides a obtenir la localització
        new OnLocationUpdateListener() {
            @Override
            public void onLocationChange(Location loc) {
                /**Actualitza la localització del SingletonGpsLocation.java*/
                SingletonGpsLocation.getInstance().setLocation(loc);
            }

            @Override
            public void onError(String message) {

            }
        };

        /**Inicialitza la base de dades */
        avisosDataBaseConsultas = new AvisosDataBaseConsultas(this.getApplicationContext());

    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The print entry is offered only when source is the new-report or repeat-report menu id.
        // Returning true always shows the menu.
        if (source.equals(ConstMENU.NOVADEN_ID) || source.equals(ConstMENU.REPDEN_ID)) {
            /**per a imprimir**/
            menu.add(0, MENU_GET_REVIEWS, 0, R.string.novadentab_imprimir).setIntent(new Intent(this, PreviewActivity.class));
        }
        return true;
    }

    /**
     * Appends a data tab after the existing ones. onCreate has already added a tab with the same
     * "dades" tag.
     */
    public void addDadesActivity(){
        // Pestanya de dades de l'avís
        intent = new Intent().setClass(this, DadesAvisActivity.class);
        tabView = createTabView(tabHost.getContext(), R.string.avistab_datos, 0, false);
        TabHost.TabSpec spec = tabHost.newTabSpec("dades").setIndicator(tabView).setContent(intent);
        tabHost.addTab(spec);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        localeManager = new LocaleManager(newBase);
        // Wraps the base context before the activity is created, so every resource and tab title
        // resolves in the app's locale.
        super.attachBaseContext(LocaleUtility.updateBaseContextLocale(newBase));
    }

    /**
     * Mètode per a crear i emplenar cada pestanya
     * @param context
     * @param idText
     * @param idIcon
     * @param flag
     * @return
     */
    private static View createTabView(final Context context, final int idText, final int idIcon, final boolean flag) {
        // Inflated with a null parent; the TabHost attaches it when it is used as the indicator.
        // Only the title text is filled in.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_avisos, null, false);

        TextView titol = (TextView)view.findViewById(R.id.tabTitleText);
        titol.setText(idText);

        return view;
    }

    /**
     * Desregistra el receiver de la clase BaseActivity
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registerBaseActivityReceiver call made in onCreate.
        unRegisterBaseActivityReceiver();
    }

    /**
     * Debug al trovar canvis en les diferents tabHost
     * @param tabId
     */
    @Override
    public void onTabChanged(String tabId) {
        Log.d("AvisTab",tabId);
    }


    /**
     * Comprova si el servei de localitzacio s'esta executant.
     * Si s'esta executant el deixa en marxa.
     * Si no esta en funcionament i l'android es 8.0 o superior inicia el servei en primer pla.
     */
    private void startlocationService() {
        if (isMyServiceRunning(LocationService.class)) {
            // Already running (IniciBBDD starts it for the whole app): it is left running.
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try{
                    getApplicationContext().startForegroundService(new Intent(this, LocationService.class));
                }catch (Exception e){
                    Utilities.escriureLog(e.getMessage(), SessionSingleton.getInstance().getSession());
                }
            }
        }
    }



    /**
     * Comprova si el servei esta executant-se, si ho esta retorna true, sino false.
     * @param serviceClass
     * @return boolean
     */

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Services are matched by fully qualified class name.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
