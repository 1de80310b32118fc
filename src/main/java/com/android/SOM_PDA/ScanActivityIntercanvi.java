/*
 * Lets the user pick a Bluetooth printer and hands the chosen device to a printer activity chosen
 * by the device's name. Devices saved in a local SQLite table are loaded at creation. Platform
 * discovery broadcasts are then watched: the first found device whose address matches a saved one,
 * or whose name contains "DPP", is sent straight to printing. Once isPrinterActive is set, list
 * taps and connector discovery take over, with connector callbacks filtered by name into the list
 * adapter. On stop the adapter's rows replace the saved table, so the next start can auto-select a
 * single saved printer.
 */
package com.android.SOM_PDA;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Denuncia;
import com.SingletonDenuncia;
import com.android.SOM_PDA.Bluetooth.Connectors.IBluetoothConnector;
import com.android.SOM_PDA.Printers.Activities.PrinterActivityDPP;
import com.utilities.Utilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScanActivityIntercanvi extends Activity implements IBluetoothConnector.OnDiscoveryListener{
	/**
	 * Starts false and is set once a broadcast device is sent to printing. While false,
	 * found-device broadcasts are handled and list taps do nothing. Once true, broadcasts are
	 * ignored, taps print and startDiscovery uses the connector.
	 */
	private Boolean 			isPrinterActive;
	/**
	 * Cleared when the printer activity is cancelled or sendToPrinterClass fails. While it stays
	 * true, onStart may click the single saved printer automatically.
	 */
	private boolean       impresioDirecte = true;
	
    /**
     * Saved printers live in one two-column text table. Raising the version runs onUpgrade, which
     * drops the saved rows.
     */
    private final static int 		DATABASE_VERSION = 1;
    private final static String 		DATABASE_NAME = "bluetooth_devices.db";
    private final static String 		DEVICES_TABLE = "bluetooth_devices";
    private final static String		NAME = "name";
    private final static String 		ADDRESS = "address";
    public static final String  		BLUETOOTH_NAME = "bluetooth_name";
	public static final String  		BLUETOOTH_ADDR = "bluetooth_addr";

	private Button				scan;
	private Button				borrar;
	private ListView 			mDeviceView;
	private IBluetoothConnector		mConnector;
	private ProgressDialog 			mProgress;
	private Denuncia		denuncia = null;
	
	private BluetoothAdapter              mBluetoothAdapter;
	
	/**
	 * Print type from the intent. "rebut" routes DPP-family printers to the receipt activity, with
	 * strIdButlleti passed along.
	 */
	private String strTipImpr = "";
	private String strIdButlleti = "";
	


	/**
	 * Found devices whose address matched no saved printer; the code shown here only appends to
	 * this list.
	 */
	private ArrayList<Device> 			broadCastDevices = new ArrayList<Device>();
	/**
	 * Saved devices read once in onCreate; each found broadcast is matched against them by
	 * address.
	 */
	private ArrayList<Device>               myDeviceList = new ArrayList<Device>();
	
	/**
	 * The list's rows come from the inherited mDevices list. Because clear and add do not notify,
	 * callers call notifyDataSetChanged themselves.
	 */
	private final DeviceAdapter mAdapter = new DeviceAdapter()
	{

		@Override
		public View getView(int position, View convertView,ViewGroup parent)
		{
			// Reuses a recycled row view when the list offers one and inflates a new row only when
			// it does not.
			if (convertView == null)
				convertView = LayoutInflater.from(ScanActivityIntercanvi.this).inflate(R.layout.device, null);

			Device device =  getContainer().get(position);

			((TextView) convertView.findViewById(R.id.name)).setText(device.getName());
			((TextView) convertView.findViewById(R.id.address)).setText(device.getAddress());

			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return getContainer().get(position);
		}

		@Override
		public int getCount() {
			return getContainer().size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	};
	/**
	 * Created while the activity is built on the main thread, so runnables posted from discovery
	 * callbacks run where views may be changed.
	 */
	private final Handler mHandler = new Handler();

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        Utilities.SetIdioma(getApplicationContext());
    }
 
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.devices);
		Bundle extras = getIntent().getExtras();
		isPrinterActive = false;
		
		// If the intent carries no extras, the call throws, both strings keep their empty
		// defaults, and the exception is only logged.
		try{
		   strTipImpr	 = extras.getString("tip_impr");
		   strIdButlleti = extras.getString("idbutlleti");
		}
		catch (Exception e){
			Log.d("ScanActivity", "Faltan dades de extras de intent" + e.getMessage());
		}
		
		scan = (Button) this.findViewById(R.id.scan_device);
		borrar = (Button) this.findViewById(R.id.borrar_impresoras);
		mDeviceView = (ListView) this.findViewById(R.id.devices);
		mDeviceView.setAdapter(mAdapter);
		
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				
		// Starts platform discovery at once. Its results arrive as ACTION_FOUND broadcasts to
		// mReceiver, which onStart registers.
		mBluetoothAdapter.startDiscovery();

		                              DatabaseHelper mHelper    = new DatabaseHelper(this);
        SQLiteDatabase        mDatabase  = mHelper.getWritableDatabase();
        // Loads every saved printer into myDeviceList, which the broadcast receiver matches found
        // addresses against. The visible list is not filled from here.
        Cursor              c            = mDatabase.query(DEVICES_TABLE,new String[]{ NAME, ADDRESS },null,null,null,null,null);


		if (c !=null)
		{
			if (c.moveToFirst())
			{
				int indexName = c.getColumnIndex(NAME);
				int indexBD = c.getColumnIndex(ADDRESS);

				do
			    {
					String deviceName = c.getString(indexName);
					String deviceBD = c.getString(indexBD);
						
					Device device = new Device(deviceName, deviceBD);
					
					
					myDeviceList.add(device);
					
					
			    } while (c.moveToNext());

			}
			c.close();
		}
		


		try{
	                     BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        boolean hasBlueTooth = mBluetoothAdapter != null ? true : false;

		if(!hasBlueTooth){
			Log.i("GSANC","No tenim bluetooth");
		}
		if(hasBlueTooth){
		  // A disabled adapter is switched on and the user is told; the dialog's button only
		  // closes it.
		  if(!mBluetoothAdapter.isEnabled()){
			// *******Disconected**************
			    mBluetoothAdapter.enable();
				AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialog);
				dialog.setTitle(R.string.app_alerta)
					.setMessage(R.string.scanact_bthdes)
					.setPositiveButton(R.string.app_acceptar, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,int id){}}).show();
			        		                
			}
		}
		} catch(Exception e){
			Log.e("GSANC-ScanActivity", e.getMessage());
		}

		mDeviceView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id) 
			{
				try
				{
					// Taps are ignored until the broadcast receiver has activated a printer, and
					// any failure while printing is swallowed.
					if (isPrinterActive)
					{
						Device device = (Device) mAdapter.getItem(position);
						
						sendToPrinterClass(device);
					}
				}
				catch (Exception e)
				{
				}
			}
		});
		
		scan.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				startDiscovery();
			}
		});
		
		borrar.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				// Deletes the whole database file. The next DatabaseHelper access recreates the
				// empty table through onCreate.
				deleteDatabase(DATABASE_NAME);
			}
		});
		
		// create an object to make bluetooth connection with device
		try 
		{
			// If no connector can be made, the activity shows a message and closes.
			mConnector = IBluetoothConnector.getConnector(this);

		}
		catch (IOException e) 
		{
			Toast.makeText(this, "PDA no puede encontrar impresora", Toast.LENGTH_SHORT).show();
			finish();
		}
		catch (Exception e)
		{
			String err = e.getMessage();
			
		}
	}
	
	/**
	 * Chooses the printer activity by testing the device name in order, so the Olot DPP case and
	 * the exact "DPP-250" name win over the general DPP prefix branch.
	 */
	private void sendToPrinterClass(Device device)
	{
		Intent intent = null;
                try{
			if(device.getName().startsWith("DPP") && IniciBBDD.institucio.getPatroLegtext().equals("olot_zb")){
				Log.i ("ScanActivity", "Print to DPP");
				intent = new Intent(this,PrinterActivityOLOT.class);

			}else if ( device.getName().equals("DPP-250") ) {
			    Log.i("ScanActivity", "Print to DPP-250 from Castelldefels");
				intent = new Intent(this, PrinterActivityDPP250_Castelldefels.class);
            }
            else if (   device.getName().startsWith("Star Micronics") ||
						device.getName().startsWith("DPP") ||
                        device.getName().startsWith("IMPR") ||
                        device.getName().startsWith("RPP")) {
				Log.i ("ScanActivity", "Print to DPP");
                // For print type "rebut", the receipt activity gets the bulletin id. Any other
                // type prints the current denuncia: the zone code tested below gets its own
                // activity, and all other zones, or no denuncia at all, use PrinterActivityDPP.
                switch (this.strTipImpr) {
                    case "rebut":
                        intent = new Intent(this,PrinterActivityRebutDPP.class);
                        intent.putExtra("idbutlleti", this.strIdButlleti);
                        break;
                    default:
                        if ((denuncia = SingletonDenuncia.getInstance().getDenuncia()) != null){
                            denuncia = SingletonDenuncia.getInstance().getDenuncia();

                            if (denuncia  !=null){
                                //capsalera especial per a zona Port
                                if (denuncia.getZona().equals("901000000035")) {
                                    intent = new Intent(this,PrinterActivityDPPzonaPort.class);
                                }
                                else {
                                    Log.i ("ScanActivity", "Denuncia is null");
                                    intent = new Intent(this,PrinterActivityDPP.class);
                                }
                            }
                        }
                        else{
                            Log.i ("ScanActivity", "Denuncia is null");
                            intent = new Intent(this,PrinterActivityDPP.class);
                        }
                        break;
                }
            }
			else if (device.getName().startsWith("SPP")) {
			intent = new Intent(this,PrinterActivityBixolon.class);
		}
			else if (device.getName().startsWith("XXXX")) {
				// Names starting with "XXXX" pick between two Zebra activities by institution
				// code.
				if (IniciBBDD.institucio.getCodInstit().equals("17062")) {
					intent = new Intent(this, PrinterActivityZebraPolicia.class);
				} else {
					intent = new Intent(this, PrinterActivityZebraZB.class);
				}
			}
			else if (device.getName().startsWith("MPT")) {
				Log.i ("ScanActivity", "Print to MPT");
			}
			
			intent.putExtra("CONNECTION_STRING", "bth://"+device.getAddress());
	
			
			// onActivityResult checks for request code 0 to detect a cancelled print.
			startActivityForResult(intent, 0);
			
		}
		catch (Exception e)
		{
			// Any failure turns off automatic printing for later onStart calls.
			impresioDirecte = false;
		}
	}

	
	
	
	
	/**
	 * Starts listening for found devices, then gets a connector. If that fails, the saved-devices
	 * table is dropped and created again empty, and the list emptied.
	 */
	protected void intentConectarImpresora()
	{      
	   try
	   {			 
        // Registers the broadcast receiver, or uses the connector when a printer is active, before
        // the connector is fetched.
        startDiscovery();
        
		  mConnector = IBluetoothConnector.getConnector(this);
	   }
	   catch (IOException e)
	   {
           DatabaseHelper mHelper = new DatabaseHelper(this);
	        SQLiteDatabase mDatabase = mHelper.getWritableDatabase();
	        mDatabase.execSQL("DROP TABLE IF EXISTS " + DEVICES_TABLE);
	        mHelper.onCreate(mDatabase);
	        
	        mAdapter.clear();
	        
		   Log.e("intentConectarImpresora", e.getStackTrace().toString() );
	   }
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled print stops onStart from clicking the saved printer automatically again.
		if (requestCode == 0 && resultCode == RESULT_CANCELED)
	    {
		   try
		   {
			  impresioDirecte = false;
		   }
		   catch (Exception e)
		   {
			  Log.d("errSOM_ScanActivity", "onActivityResult "+e.getMessage());
		   }
	    }
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		DatabaseHelper         mHelper    = new DatabaseHelper(this);
		SQLiteDatabase         mDatabase  = mHelper.getWritableDatabase();
		// The receiver is registered on every start. startDiscovery, reached through
		// intentConectarImpresora, registers it again while no printer is active.
		IntentFilter           mIntent    = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		registerReceiver(mReceiver,         mIntent);                        
		// The cursor is used only for its row count.
		Cursor c = mDatabase.query(DEVICES_TABLE,new String[]{ NAME, ADDRESS },null,null,null,null,null);
		mAdapter.clear();
		intentConectarImpresora();
		String impressio = "1";
		try{
		   // Institution setting for direct printing, where "1" allows it. It stays "1" if the
		   // lookup throws.
		   impressio = IniciBBDD.institucio.getImpressioDirecte();
		}catch (Exception e) {
			
		}
		
		if (c != null)
		{
			// With exactly one saved printer and direct printing still on, the first row is
			// clicked. The tap listener still acts only when isPrinterActive is set and the list
			// holds that row, and it swallows any failure.
			if (c.getCount() == 1 && impresioDirecte == true && impressio != null && impressio.equals("1")){
				mDeviceView.performItemClick(mDeviceView.getChildAt(0), 0, mDeviceView.getItemIdAtPosition(0));
			}
			c.close();
		}
		mDatabase.close();
	}

	/**
	 * Replaces the saved table with the adapter's current rows. The delete and all inserts commit
	 * together, so a failure keeps the previous rows. An empty list, as after a discovery that went
	 * through the broadcasts only, keeps the saved rows.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		if (mAdapter.getCount() == 0) return;
		DatabaseHelper         mHelper    = new DatabaseHelper(this);
		SQLiteDatabase         mDatabase  = mHelper.getWritableDatabase();
		try
	    {
			mDatabase.beginTransaction();
			mDatabase.delete(DEVICES_TABLE, null, null);

			int count = mAdapter.getCount();
			
			// Rows are written in list order; three listed printers give exactly three saved rows.
			for (int i = 0; i < count ; i++)
			{
				Device device = (Device) mAdapter.getItem(i);
				ContentValues values = new ContentValues();
				
				values.put(NAME, device.getName());
				values.put(ADDRESS, device.getAddress());

				// NAME is passed as the null-column hack, which matters only for an empty values
				// set; each row here has both columns.
				mDatabase.insert(DEVICES_TABLE, NAME, values);
			}

			mDatabase.setTransactionSuccessful();
		}
	    finally 
	    {
			mDatabase.endTransaction();
			mDatabase.close();
		}
	}

	/**
	 * While no printer is active, this only registers mReceiver for found broadcasts and relies on
	 * the discovery started in onCreate. After that, the connector runs discovery and reports to
	 * the OnDiscoveryListener methods below.
	 */
	private void startDiscovery()
	{
		try 
		{
			if (!isPrinterActive)
			{
				IntentFilter mIntent    = new IntentFilter(BluetoothDevice.ACTION_FOUND);
				registerReceiver(mReceiver, mIntent);
			}
			else mConnector.startDiscovery(this, this);
		}
		catch (final IOException e) 
		{
			// The connector's error text is shown in a dialog.
			notifyUser(e.getMessage());
		}
	}

	/**
	 * Posts through mHandler so callers on discovery threads still build and show the dialog on
	 * the main thread.
	 */
	protected void notifyUser(final String message) 
	{
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(ScanActivityIntercanvi.this, R.style.AlertDialog)
				.setTitle(R.string.scan_error)
				.setMessage(message)
				.create().show();
			}
		});
	}

	
	
	/**
	 * Holds the rows shown in the list; the anonymous subclass mAdapter supplies the view methods.
	 */
	private abstract class DeviceAdapter extends BaseAdapter
	{
		private ArrayList<Device> mDevices = new ArrayList<Device>();

		public List<Device> getContainer()
		{
			return mDevices;
		}

		public void add(Device device)
		{
			mDevices.add(device);
		}
		
		public void clear()
		{
			mDevices.clear();
		}
	}
	

	/** Simple data container class. */
	private class Device
	{
		private String mName;
		private String mAddress;

		public Device(String name, String address)
		{
			mName = name;
			mAddress = address;
		}

		public String getName()
		{
			return mName;
		}

		public String getAddress()
		{
			return mAddress;
		}
	}
	
	/**
	 * Opens bluetooth_devices.db. onCreate builds the table whenever the file is opened without
	 * it, including after the delete button removes the file.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL("create table " + DEVICES_TABLE + " (" + NAME + " text, " + ADDRESS + " text" + ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion)
		{
			db.execSQL("DROP TABLE IF EXISTS " + DEVICES_TABLE);
			
			onCreate(db);
		}
	}
	
	// --------------------------------------
	// OnDiscoveryListener events
	// --------------------------------------
	public void onDeviceFound(final String name, final String address)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				// callback might came from different thread so use handler for ui changes
				Device device = new Device(name, address);
				
				// Only printer-like names are listed. A non-null name must start with one of the
				// seven prefixes; for example, a name starting with "DPP" is kept, while a null
				// name is dropped before any prefix test.
				if(name != null && ( name.startsWith("Star Micronics") || name.startsWith("DPP") || name.startsWith("IMPR") || name.startsWith("XXXX") || name.startsWith("MPT") || device.getName().startsWith("SPP") || device.getName().startsWith("RPP"))){
					Device device2 = new Device(name, address);
                    mAdapter.add(device2);
                    mAdapter.notifyDataSetChanged();
				}

			}
		});
	}

	
	       /**
	        * Closes the progress dialog only while this activity's window is shown. mProgress must
	        * already exist from onDiscoveryStarted.
	        */
	       public void onDiscoveryFinished()
	       {
		       if (getWindow().getDecorView().getRootView().isShown())
		       {
			      if (mProgress.isShowing())
			      {
				     mHandler.post(new Runnable()
				     {
					    public void run()
					    {
					       ScanActivityIntercanvi.this.mProgress.dismiss();
					    }
				     });
			      }
		       }

		   
	}

	   /**
	    * Rebuilds the list from the saved table, replacing the current rows. The list is refreshed
	    * and the cursor closed only when the table has at least one row.
	    */
	   private void checkDbImpresoras()
	   {
		   DatabaseHelper mHelper = new DatabaseHelper(this);
	        SQLiteDatabase mDatabase  = mHelper.getWritableDatabase();
	        Cursor c = mDatabase.query(DEVICES_TABLE,new String[] { NAME, ADDRESS },null,null,null,null,null);
	        
	        mAdapter.clear();        
	        
	        if (c !=null)
	        {
	           if (c.moveToFirst())
	           {
	              int indexName = c.getColumnIndex(NAME);
	              int indexBD = c.getColumnIndex(ADDRESS);
	              do
	              {
	                 String deviceName = c.getString(indexName);
	                 String deviceBD = c.getString(indexBD);
	            
	                 Device device = new Device(deviceName, deviceBD);
	                 mAdapter.add(device);
				
			      } while(c.moveToNext());
			      c.close();
			      mAdapter.notifyDataSetChanged();
		       }
		   }
	   }
	       
	@Override
	public void onDiscoveryStarted()
	{
		// Each discovery start empties the list and shows a progress dialog that cannot be
		// cancelled; its Stop button only dismisses the dialog.
		mHandler.post(new Runnable()
		{
			public void run()
			{
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
				
				mProgress  = new ProgressDialog(ScanActivityIntercanvi.this, R.style.AlertDialog);
				mProgress.setMessage(ScanActivityIntercanvi.this.getString(R.string.scan_text));
				mProgress.setCancelable(false);
				mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, "Stop", new DialogInterface.OnClickListener() 
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				});
				mProgress.show();
			}
		});
	}

	public void onDiscoveryError(String message)
	{
		// Connector errors use the same dialog as startDiscovery failures.
		notifyUser(message);
	}
	
	  private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	    {
	        @Override
	        public void onReceive(Context context, Intent intent)
	        {
	           // Any broadcast that arrives while no progress dialog is showing starts the
	           // progress UI, which also empties the list.
	           if (!(mProgress != null && mProgress.isShowing()))
	           {
	        	   ScanActivityIntercanvi.this.onDiscoveryStarted();
	           }
	            String action =  intent.getAction();
	            if (BluetoothDevice.ACTION_FOUND.equals(action))
	            {
	                BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	               
	               if (!isPrinterActive)
	               {	            	   
		               // A found address that matches a saved printer sends the saved entry, with
		               // its saved name, to printing and ends handling. Later broadcasts are then
		               // ignored.
		               if (myDeviceList.size() > 0)
		               {	            	  	              
		                  for(Device myarr : myDeviceList)
		                  { 		                                                              
		                      if(myarr.getAddress().equals(mDevice.getAddress())) {                      	  
		                    	  sendToPrinterClass(myarr);
		                    	  
		                    	  isPrinterActive = true;
		                    	  return;
		                      }		                      
		                  }	            	 	            	   
	               	}

		            	          // Unmatched devices are recorded, and the first whose name
		            	          // contains "DPP" anywhere is activated and printed.
		            	          Device device = new Device(mDevice.getName(), mDevice.getAddress());
		            	          broadCastDevices.add(device);
		            	          
		            	          String name = mDevice.getName();
		            	          
		            	               if (name != null && name.contains("DPP"))
		            	               {
		            	            	  isPrinterActive = true;

		            	                  sendToPrinterClass(device);
		            	                  Log.i("BT", name+ "\n" + mDevice.getAddress()); 
		            	                }
	               }
	               
	            }
	        }
	    };
	    
	   
}
