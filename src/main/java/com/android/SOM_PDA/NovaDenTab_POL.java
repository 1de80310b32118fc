/*
 * Builds a four-tab screen for the shared Denuncia (infraccio, lloc, vehicle, imprimir), each tab
 * hosting its own activity, and then switches tabs on every resume. onResume first checks for a
 * pending menu name in SingletonMenu and selects the matching tab. With no pending name it falls
 * back to the source extra read in onCreate, and for some sources it also sets the Denuncia's tow
 * proposal. onCreate must therefore run before onResume and onCreateOptionsMenu, which both read
 * source. The static tabHost and bulletin-type strings are shared with other screens, and private
 * helpers can empty the app cache.
 */
package com.android.SOM_PDA;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.Denuncia;
import com.SingletonDenuncia;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.utilities.Utilities;

import java.io.File;

public class NovaDenTab_POL extends AppBaseTabActivity implements
TabHost.OnTabChangeListener {

	public static TabHost tabHost;
	private Intent intent;
	private View tabView;
	public static String SRC = "src_menu";
	private String source;


	public static String crida;
	public static String  TipusButlleti,ButExist, ButlletiActiu;


	public static boolean tornarOCR, tornarFerFotos;
	private static final int MENU_GET_REVIEWS = 1;

	/**
	 * Shared menu singleton; its pending menu name decides which tab onResume selects.
	 */
	private SingletonMenu smenu = SingletonMenu.getInstance();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Utilities.SetIdioma(getApplicationContext());

	}


	@Override
	protected void onResume() {

		// A pending name may carry an extra option after "%%", e.g. "vehicle%%X" leaves menu
		// "vehicle" and opciondensanciones "X"; only the part before "%%" picks the tab.
		String menu = smenu.getMenu_to_open();
		String opciondensanciones="";

		if ( menu.contains("%%")){
			opciondensanciones= menu.split("%%")[1];
			menu = menu.split("%%")[0];
		}

		if ( menu.length()>0) {
			Denuncia den = SingletonDenuncia.getInstance().getDenuncia();
			
			
			         // position of the tab related to the previously selected menu
			
			int position=-1;
			
			// Maps the tag name to a position; any name outside these four leaves -1 and falls to
			// the default branch, which shows "lloc". Tabs are chosen by tag, so these positions
			// need not match the order in which onCreate added the tabs.
			switch (menu) {
			case "lloc": position=0; break;
			case "infractor": position=1; break;
			case "vehicle": position=2; break;
			case "infraccio": position=3; break;
			}
			    
			switch (position) {
			case 0: tabHost.setCurrentTabByTag("lloc"); break;

			case 1: tabHost.setCurrentTabByTag("infractor");
			// For bulletin type "G" the infractor request is redirected to the infraccio tab.
			if (den.getTipusbutlleti().equals("G")) {  tabHost.setCurrentTabByTag("infraccio"); 	}
			break;
			
			case 2: tabHost.setCurrentTabByTag("vehicle"); break;

			case 3: tabHost.setCurrentTabByTag("infraccio"); break;

			default:  tabHost.setCurrentTabByTag("lloc");

			break;
			}
			
		} else {
		// No pending menu: for new-denuncia, repeat-denuncia, new-sanction and tow-proposal
		// sources the screen opens on infraccio and marks the Denuncia with tow proposal "1"; any
		// other source keeps the current tab.
		if (source.equals(ConstMENU.NOVADEN_ID) || source.equals(ConstMENU.REPDEN_ID) || source.equals(ConstMENU.NOVASAN_ID) || 
				source.equals(ConstMENU.GRUA_NOVAPROP_ID)){
			tabHost.setCurrentTabByTag("infraccio");
			SingletonDenuncia singletonDen = SingletonDenuncia.getInstance();
			Denuncia den = singletonDen.getDenuncia();
			den.setPropostaGrua("1");
		}

		} 

		super.onResume();
	}


	
	  /**
	   * Resets the OCR singleton, deletes the cache directory and then asks ActivityManager to
	   * kill this package's background processes, in that order.
	   */
	  private void killThisPackageIfRunning (final Context context) {
		 	SingletonOcrDenuncia singletonOcrDenuncia = SingletonOcrDenuncia.getInstance();
			singletonOcrDenuncia.reset();
	        // Clear cache before killing 
	        trimCache(context);
	 
	        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	        manager.killBackgroundProcesses(context.getPackageName());
	 
	    }


	/**
	 * Any failure while deleting is swallowed, so trimming the cache never interrupts the caller.
	 */
	private void trimCache(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir != null && dir.isDirectory()) 
			{
				deleteDir(dir);
			}
		} catch (Exception e){}
	}


	/**
	 * Depth-first delete: every child is removed before its parent, and the first child that fails
	 * stops the walk and returns false. A plain file skips the loop and is deleted directly.
	 */
	private boolean deleteDir(File dir) 
	{
		if (dir != null && dir.isDirectory()) 
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) 
			{
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) 
				{
					return false;
				}
			}
		}
		return dir.delete();
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.maintab);
		super.onCreate(savedInstanceState);

		// Paired with unRegisterBaseActivityReceiver in onDestroy.
		registerBaseActivityReceiver();


		tabHost = getTabHost();

		// Read Input extras
		final Bundle extras = getIntent().getExtras();

		// Extras without SRC give "empty", which matches none of the menu ids; no extras at all
		// gives the ZBDEN id.
		if (extras != null) {
			source = extras.getString(SRC, "empty");
		} else {
			source = ConstMENU.ZBDEN_ID;
		}

		/*		1r Tab
		 * 					INFRACCIONS
		 */
		intent = new Intent().setClass(this, InfraccioBBDD.class);

		tabView = createTabView(tabHost.getContext(),
				R.string.novadentab_infraccio, R.drawable.ic_tab_infraccio,
				false);
		final TabHost.TabSpec spec = tabHost.newTabSpec("infraccio").setIndicator(tabView)
				.setContent(intent);
		tabHost.addTab(spec);




		/*		2n Tab
		 * 				LLOC
		 */
		intent = new Intent().setClass(this, LlocTabActivity.class);
		tabView = createTabView(tabHost.getContext(), R.string.novadentab_lloc,
				R.drawable.ic_tab_lloc, false);
		final TabHost.TabSpec spec2 = tabHost.newTabSpec("lloc").setIndicator(tabView)
				.setContent(intent);
		tabHost.addTab(spec2);

		/*							3r TAB
		 * 							VEHICLE
		 */
		intent = new Intent().setClass(this, Vehicle.class);
		tabView = createTabView(tabHost.getContext(),
				R.string.novadentab_vehicles, R.drawable.ic_tab_veh, false);

		final TabHost.TabSpec spec3 = tabHost.newTabSpec("vehicle").setIndicator(tabView)
				.setContent(intent);
		// After the vehicle tab is added, the country acronyms for the current institution are
		// loaded into Vehicle's static array.
		tabHost.addTab(spec3);
		// Carrega llista de Paisos al Objecte del Layout
		Vehicle.ArrSiglaPais= Utilities.getArraySiglaPais(NovaDenTab_POL.this, IniciBBDD.institucio);

		/*							4t TAB
		 * 							IMPRIMIR
		 */

		intent = new Intent().setClass(this, PreviewActivityHandler.class);
		tabView = createTabView(tabHost.getContext(),
				R.string.novadentab_enviar,R.drawable.send, false);

		final TabHost.TabSpec spec4 = tabHost.newTabSpec("imprimir").setIndicator(tabView)
				.setContent(intent);
		tabHost.addTab(spec4);

		// The first screen shown is infraccio; onResume may switch it straight afterwards.
		tabHost.setCurrentTabByTag("infraccio");
		tabHost.getTabWidget().setBackgroundResource(R.color.back_color);

	}


	//Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Only new and repeat denuncias get an options menu: a print item that opens
		// PreviewActivity, plus an exit item in group 2. Both items share the same id.
		if (source.equals(ConstMENU.NOVADEN_ID) || source.equals(ConstMENU.REPDEN_ID)) {

			MenuItem item = menu.add(0, MENU_GET_REVIEWS, 0,
					R.string.novadentab_imprimir);
			item.setIntent(new Intent(NovaDenTab_POL.this,
					PreviewActivity.class));

			menu.add(2, MENU_GET_REVIEWS, 1,
					R.string.menu_sortir).setIcon(
							android.R.drawable.ic_menu_more);

		}

		return true;
	}


	/**
	 * Used only for bulletin type "S": hides the measuring-instrument and points widgets on
	 * InfraccioBBDD and shows the no-notification list; any other type leaves visibility
	 * untouched. TipusButlleti must be set before the call.
	 */
	public void HabilitaCampsTipusSancio()
	{

		if (TipusButlleti.equals("S"))
		{
			InfraccioBBDD.btninstrumesures .setVisibility(View.GONE);
			InfraccioBBDD.objPunts.setVisibility(View.GONE);
			InfraccioBBDD.lbPunts .setVisibility(View.GONE);

			InfraccioBBDD.lb_nonotif .setVisibility(View.VISIBLE);
			InfraccioBBDD.objListnonotif.setVisibility(View.VISIBLE);
			InfraccioBBDD.btnListNonotif.setVisibility(View.VISIBLE);

		}	

	}


	/**
	 * Inflates tab_customzb when zb is true, otherwise tab_custom, then fills the title from the
	 * string resource and the icon from the drawable; every caller here passes false.
	 */
	private static View createTabView(final Context context, final int text,
			final int t, final boolean zb) {
		int layout = R.layout.tab_custom;
		if (zb) {
			layout = R.layout.tab_customzb;
		}
		final View view = LayoutInflater.from(context).inflate(layout, null,
				false);
		final TextView tv = (TextView) view.findViewById(R.id.tabTitleText);
		tv.setText(text);
		final ImageView img = (ImageView) view.findViewById(R.id.tabIcon);
		img.setImageResource(t);
		return view;
	}



	/**
	 * Called when the activity is about to be destroyed
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		unRegisterBaseActivityReceiver();
	}


	/**
	 * Only logs the selected tag; both branches are empty.
	 */
	@Override
	public void onTabChanged(final String tabId) {

		// No specific action for these tabs
		if (tabId.equals("alarma")) {
		} else if (tabId.equals("infaccio")) {
		}
		Log.d("novaDenTab", tabId);
	}



}
