/*
 * A tab activity with four tabs, each hosting its own activity: DadesActa_POL, infDadesActa_POL,
 * VehiclesActa_POL and enviarActa_POL. onCreate reads the SRC extra into source. That value
 * decides whether onResume returns to the "infraccio" tab and whether the menu offers the
 * PreviewActivity entry. tabHost is static and public, so other classes can switch tabs by the
 * tags "infraccio", "lloc", "vehicle" and "imprimir".
 */
package com.android.SOM_PDA.Grua;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.SOM_PDA.AppBaseTabActivity;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.android.SOM_PDA.DadesActa_POL;
import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.PreviewActivity;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.Vehicle;
import com.android.SOM_PDA.VehiclesActa_POL;
import com.android.SOM_PDA.enviarActa_POL;
import com.android.SOM_PDA.infDadesActa_POL;
import com.utilities.Utilities;

public class NovaDenTabGrua extends AppBaseTabActivity {
    private View tabView;

    private static final int MENU_GET_REVIEWS = Menu.FIRST;

    private Intent intent;
    public static String crida;
    private String source;
    public static String ButlletiActiu;
    public static String TipusButlleti;
    public static String ButExist;
    public static boolean tornarOCR;
    public static boolean tornarFerFotos;
    /**
     * Set in onCreate and replaced by each new instance of this activity.
     */
    public static TabHost tabHost;

    /**
     * The extra key that holds the caller's menu source.
     */
    public static String SRC = "src_menu";


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        Utilities.SetIdioma(getApplicationContext());
    }


    protected void onResume() {

        // For these two sources, the activity returns to the first tab each time it resumes.
        // source is set in onCreate, which runs before the first onResume.
        if (source.equals(ConstMENU.GRUA_NOVAPROP_ID) ||
            source.equals(ConstMENU.REPDEN_ID)) {

            tabHost.setCurrentTabByTag("infraccio");

        }

        super.onResume();

    }

    public void  onCreate(Bundle savedInstanceState)  {
        setContentView(R.layout.maintab);

        super.onCreate(savedInstanceState);

        // Paired with unRegisterBaseActivityReceiver in onDestroy.
        registerBaseActivityReceiver();

        tabHost = getTabHost();

        Bundle bundle = getIntent().getExtras();

        if (bundle!=null) {

            // With no extras at all, source becomes ZBDEN_ID. With extras but no SRC key, it
            // becomes "empty".
            source = bundle.getString(SRC, "empty");

        } else {

            source = ConstMENU.ZBDEN_ID;
        }

        // Tab for Infracció
        intent = new Intent().setClass(this, DadesActa_POL.class);
        tabView =createTabView(tabHost.getContext(), R.string.novadentab_reserva,R.drawable.ic_tab_infraccio, false);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec("infraccio").setIndicator(tabView).setContent(intent);
        // intent is reassigned before each addTab, so every tab keeps its own Intent.
        tabHost.addTab(tabSpec);
        // Tab for LLoc
        intent = new Intent().setClass(this, infDadesActa_POL.class);
        tabView =createTabView(tabHost.getContext(), R.string.novadentab_lloc,R.drawable.ic_tab_lloc, false);
        tabSpec = tabHost.newTabSpec("lloc").setIndicator(tabView).setContent(intent);
        tabHost.addTab(tabSpec);

        // Tab for Vehicle
        intent = new Intent().setClass(this, VehiclesActa_POL.class);
        tabView =createTabView(tabHost.getContext(), R.string.novadentab_vehicles,R.drawable.ic_tab_veh, false);
        tabSpec = tabHost.newTabSpec("vehicle").setIndicator(tabView).setContent(intent);
        tabHost.addTab(tabSpec);

        // Loads the country acronyms for the current institution into the static
        // Vehicle.ArrSiglaPais.
        Vehicle.ArrSiglaPais = Utilities.getArraySiglaPais(this, IniciBBDD.institucio);

        // Tab for sending
        intent = new Intent().setClass(this, enviarActa_POL.class);
        tabView =createTabView(tabHost.getContext(), R.string.novadentab_enviar,R.drawable.send, false);
        tabSpec = tabHost.newTabSpec("imprimir").setIndicator(tabView).setContent(intent);
        tabHost.addTab(tabSpec);

        // Every new instance starts on the first tab, whatever the source.
        tabHost.setCurrentTabByTag("infraccio");

        tabHost.getTabWidget().setBackgroundResource(R.color.back_color);

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The print entry is added only for the same two sources that onResume checks. setIntent
        // makes the item start PreviewActivity when it is selected.
        if (source.equals(ConstMENU.GRUA_NOVAPROP_ID) ||
            source.equals(ConstMENU.REPDEN_ID)) {

            menu.add(0, MENU_GET_REVIEWS, 0, R.string.novadentab_imprimir)
                .setIntent(new Intent(this, PreviewActivity.class));
        }

        return true;
    }

    private static View createTabView(final Context ctx,final int title,final int res_ID, boolean zbDen) {
        // Every call here passes false, so tab_custom is always used. title and res_ID are
        // resource ids for the label text and the icon.
        int resLYT = (zbDen) ? R.layout.tab_customzb : R.layout.tab_custom;
        View view = LayoutInflater.from(ctx).inflate(resLYT, null, false);
        TextView tt = (TextView) view.findViewById(R.id.tabTitleText);
        tt.setText(title);
        ImageView iV = (ImageView) view.findViewById(R.id.tabIcon);
        iV.setImageResource(res_ID);

        return view;
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();

        unRegisterBaseActivityReceiver();
    }
}
