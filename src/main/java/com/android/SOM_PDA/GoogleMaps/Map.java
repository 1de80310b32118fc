/*
 * Lets the user pick a street: a Google map is centred near the institution or the device, and a
 * list of matching streets from the local CARRER table can be tapped to return that street's
 * fields to the caller and close. Two asynchronous events feed the camera: the map fragment
 * becoming ready and the Google API client connecting with a last known location. The
 * mapConfigured and locationFound flags let whichever of these arrives second call initCamera.
 * buscarCarrerGPS fills mapItems and the ListView adapter in step, so a list position indexes the
 * matching MapItem, and on creation the activity also warns when a location provider is off.
 */
package com.android.SOM_PDA.GoogleMaps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.UtlButlleti;
import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Map extends FragmentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnCameraChangeListener {

    private GoogleApiClient mGoogleApiClient;
    private Location mCurrentLocation;

    /**
     * Indexed by curMapTypeIndex; its starting value 1 selects MAP_TYPE_NORMAL, which is applied
     * every time the camera is positioned.
     */
    private final int[] MAP_TYPES = {GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_NONE};
    private int curMapTypeIndex = 1;

    /**
     * Null until the map fragment's async callback runs; positonateCamera dereferences it
     * directly, so it requires the map to be ready first.
     */
    private GoogleMap map;

    private MapFragment mMapFragment;

    /**
     * String forms of the centre that initCamera chose; both stay empty until it runs.
     */
    private String latitud	= "";
    private String longitud	= "";
    ListView list;
    /**
     * Kept index-aligned with the adapter that buscarCarrerGPS builds, because the item click
     * handler looks items up by list position.
     */
    private ArrayList<MapItem> mapItems = new ArrayList<MapItem>();

    private PrefixesMap prefixes;

    Context mContext = null;

    /**
     * locationFound is set in onConnected and mapConfigured in the map callback; ready is set by
     * initCamera and stops the map callback from running the camera setup again.
     */
    private boolean locationFound = false;
    private boolean ready = false;

    private boolean mapConfigured = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);
        // Holds the application context, not the activity.
        mContext = getApplication();
        list = (ListView) findViewById(R.id.listMap);

        AdapterView.OnItemClickListener listener3 = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // The caller reads these extras under these keys once it gets RESULT_OK.
                Intent returnIntent = new Intent();
                MapItem item = mapItems.get(i);
                returnIntent.putExtra("dboideCarrer", item.getDboide());
                returnIntent.putExtra("nomCarrer", item.getNom());
                returnIntent.putExtra("numCarrer", item.getNumCarrer());
                returnIntent.putExtra("codCarrer", item.getCodCarrer());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        };

        list.setOnItemClickListener(listener3);


        mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapFragment);

        // Map readiness arrives through this anonymous callback; if the location came first, this
        // is where the camera is set up for the first time.
        mMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.setOnMarkerDragListener(Map.this);
                mapConfigured = true;
                if (!ready && locationFound) {
                    initCamera(mCurrentLocation);
                }
            }
        });

        // If building or connecting throws, the error is only printed, onConnected is not reached
        // and the camera is never centred.
        try {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        prefixes = new PrefixesMap();

        // Runs after connecting has started, so the settings prompt may appear while the location
        // is still pending.
        activarGPS();
    }

    /**
     * Centres the camera at zoom 16 on the institution's reference point, or on the device when
     * there is no reference or the device is far from it, then sets the map type, traffic and zoom
     * controls. Any failure is swallowed by the outer catch and leaves the camera where it was.
     */
    private void initCamera(Location location){
        try{
            Double latitude = null, longitude = null, latitudeReference=null, longitudeReference = null;
            // Set first so that a later map-ready callback does not repeat this setup, even if the
            // rest of the method fails.
            ready = true;

            try {
                DefaultLocationFactory locationFactory = new DefaultLocationFactory();
                // getLocation returns null for codes other than 88850 and 28223; the resulting
                // NullPointerException lands in the catch below with latitudeReference still null,
                // so the device position is used.
                latitudeReference = locationFactory.getLocation(IniciBBDD.institucio.getCodInstit()).getDefaultLatitude();
                longitudeReference = locationFactory.getLocation(IniciBBDD.institucio.getCodInstit()).getDefaultLongitude();

                Location locationA = new Location("");
                locationA.setLatitude(latitudeReference);
                locationA.setLongitude(longitudeReference);

                Location locationB = new Location("");
                // This reads mCurrentLocation, while the fallback uses the parameter, and
                // onConnected passes the same object; if it is null, the reference values are
                // already set and the camera stays on the reference point.
                locationB.setLatitude(mCurrentLocation.getLatitude());
                locationB.setLongitude(mCurrentLocation.getLongitude());

                float distance = locationA.distanceTo(locationB);

                // Too far from the reference point: centre on the device instead
                int km = (int) Math.round(Double.valueOf(String.valueOf(distance)));
                // distanceTo returns metres, so the threshold is 10000 m: a distance of 12345.6
                // rounds to 12346 and moves the centre to the device, while 9999.4 rounds to 9999
                // and keeps the reference.
                if (km>10000){
                    latitudeReference = location.getLatitude();
                    longitudeReference = location.getLongitude();
                }

                Log.i("Tag", Float.toString(distance));

            } catch ( Exception ex ){
                Log.e("Tag", ex.toString());
            }

            // Null only when the inner block failed before the factory result was read, for
            // example with an unrecognised institution code.
            if ( latitudeReference == null )
            {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }else
            {
                latitude = latitudeReference;
                longitude = longitudeReference;
            }

            CameraPosition cameraPosition = CameraPosition.builder()
                    .target(new LatLng(latitude, longitude))
                    .zoom(16)
                    .bearing(0)
                    .tilt(0)
                    .build();
            latitud 	= String.valueOf(latitude);
            longitud 	= String.valueOf(longitude);

            // Animates instead of jumping; passing null means no completion callback.
            map.animateCamera(
                    CameraUpdateFactory.newCameraPosition(cameraPosition), null);
            map.setMapType(MAP_TYPES[curMapTypeIndex]);
            map.setTrafficEnabled(true);
            UiSettings settings = map.getUiSettings();
            settings.setZoomControlsEnabled(true);
        }catch( Exception ex ){

        }
    }

    private void setAdapter(List<String> autocomplete){
        ArrayAdapter<String> data = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, autocomplete);
        list.setAdapter(data);
    }

    /**
     * Looks up streets matching a free-text address in the local CARRER table, shows them in the
     * list and rebuilds mapItems alongside it. An empty address leaves both unchanged.
     */
    private void buscarCarrerGPS(String address){
        if (address.length()>0) {
            try{
                String num = "";
                String carrer = address;
                mapItems.clear();
                // Every occurrence of each prefix is removed, longest first in PrefixesMap's
                // order, so "Carrer de la Pau, 12" becomes "Pau, 12".
                for (String prefix : prefixes.getPrefix()){
                    carrer = carrer.replace(prefix, "");
                }
                // Splits at the first comma: "Pau, 12" gives the street "Pau" and the number "
                // 12", taken from the unstripped address with its space kept. With no comma,
                // substring(0, -1) throws, and the catch leaves carrer whole and num empty.
                try{carrer = carrer.substring(0, carrer.indexOf(","));
                    num = address.substring(address.indexOf(",")+1);
                } catch (Exception annEx) {  }

                // An upper-cased copy with a chain of character replacements, used as a second
                // LIKE pattern next to the raw street text.
                String normalitzat = carrer.toUpperCase().replace("\u00ef\u00bf\u00bd", "A").replace("\u00ef\u00bf\u00bd", "A").
                    replace("\u00ef\u00bf\u00bd", "E").replace("\u00ef\u00bf\u00bd", "E");
                    normalitzat = normalitzat.replace("\u00ef\u00bf\u00bd", "I").replace("\u00ef\u00bf\u00bd", "I");
                    normalitzat = normalitzat.replace("\u00ef\u00bf\u00bd", "O").replace("\u00ef\u00bf\u00bd", "O");
                    normalitzat = normalitzat.replace("U", "U").replace("\u00ef\u00bf\u00bd", "U");

                SQLiteDatabase dblocal = UtlButlleti.db_butlleti;
                String query = "SELECT CALDBOIDE,CALCODCAL,CALNOMCAL,CALCODCAL, CALCODSIG FROM CARRER WHERE";

                query += " CALNOMCAL LIKE ? or CALNOMCAL LIKE ?";

                List<String> autocomplete = new ArrayList<String>();

                // Both patterns are wrapped in % so that either can match anywhere in CALNOMCAL;
                // bound parameters keep the typed text out of the SQL string.
                Cursor c_usr =  dblocal.rawQuery(query, new String[]{"%"+carrer.trim()+"%", "%"+normalitzat.trim()+"%"});

                if(c_usr != null){
                    for(int i=0;i<c_usr.getCount();i++){
                        c_usr.moveToNext();
                        // Each row is inserted at index 0 of both lists, which reverses the cursor
                        // order but keeps list position i equal to mapItems index i. The shown
                        // text is CALCODSIG, CALNOMCAL and the number; the item stores CALDBOIDE,
                        // that same name, the number and CALCODCAL.
                        autocomplete.add(0,c_usr.getString(4)+" "+c_usr.getString(2)+" , "+num);

                        mapItems.add(0,new MapItem(c_usr.getString(0),c_usr.getString(4)+" "+c_usr.getString(2),num,c_usr.getString(3)));
                    }
                    c_usr.close();
                }
                setAdapter(autocomplete);
            } catch (Exception ex) {
                // Any failure leaves an empty list on screen.
                setAdapter(new ArrayList<String>());
            }

        }

    }

    /**
     * Returns the first address line of the first geocoder result, or an empty string when the
     * latitude is not above zero or the geocoder throws IOException.
     */
    private String getAddressFromLatLng(LatLng latLng) {
        Geocoder geocoder = new Geocoder( this );

        String address = "";
        if(latLng.latitude > 0){
            try {
                address = geocoder .getFromLocation( latLng.latitude, latLng.longitude, 1 ).get( 0 ).getAddressLine( 0 );
            } catch ( IOException e){ }
        }

        return address;
    }

    /**
     * Applies the same camera and map settings as initCamera to a given point, without the
     * reference-distance logic; the map must already be ready.
     */
    public void positonateCamera(LatLng latLng){

        CameraPosition cameraPosition = CameraPosition.builder()
                .target(latLng)
                .zoom(16)
                .bearing(0)
                .tilt(0)
                .build();

        map.animateCamera(
                CameraUpdateFactory.newCameraPosition(cameraPosition), null);
        map.setMapType(MAP_TYPES[curMapTypeIndex]);
        map.setTrafficEnabled(true);
        UiSettings settings = map.getUiSettings();
        settings.setZoomControlsEnabled(true);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // The result is discarded, so a failed connection leaves locationFound false and the
        // camera is never centred.
        result.toString();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {


    }

    @Override
    public void onMarkerDragStart(Marker marker) {


    }

    @Override
    public void onConnected(Bundle bundle) {
        // getLastLocation can return null; locationFound is set anyway, and the catches in
        // initCamera absorb a null location.
        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        locationFound = true;
        // Runs only when the map is already ready; otherwise the map callback makes this call
        // later.
        if (mapConfigured){
            initCamera(mCurrentLocation);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check covers a builder failure in onCreate.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Shows a warning dialog unless both the GPS and network providers are enabled; OK opens the
     * system location settings. It only prompts, and does not wait or check again.
     */
    private void activarGPS(){
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean enabledGPS = service .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean enabledWiFi = service .isProviderEnabled( LocationManager.NETWORK_PROVIDER );
        if ( !enabledGPS || !enabledWiFi ) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon( android.R.drawable.ic_dialog_alert );
            builder.setTitle( R.string.alert_localitzacio_no_activa );
            builder.setMessage( R.string.alert_localitzacio );
            builder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                    startActivity( intent );
                }

            });
            AlertDialog alert = builder.create();
            // Touching outside does not close it, but the back key still can, because cancelable
            // stays at its default.
            alert.setCanceledOnTouchOutside( false );
            alert.show();
        }
    }

    // Maps Google handling
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Unlike the anonymous callback in onCreate, this sets no listener or flags; it only moves
        // the camera to latitude -34, longitude 151 at the current zoom.
        map = googleMap;

        LatLng sydney = new LatLng(-34, 151);
        map.moveCamera(CameraUpdateFactory.newLatLng(sydney));
    }
}
