/*
 * Shows a Google map with one marker per DeltaCar task, the chosen task in green and the others in
 * red. Markers are drawn only after two asynchronous events have both happened: getMapAsync
 * delivering the map (mapGenerated) and the GoogleApiClient connecting (positionFound). Whichever
 * event comes second leads to onConnected, which moves the camera and adds the markers. The host
 * activity must be a DeltaCarNotificacions implementing CallbackFragment. Tapping a marker reports
 * its title, the plate, to the host and redraws the markers with that one highlighted. A message
 * with what 1 sent to progresshandler redraws the markers for the task selected for the map.
 */
package com.android.SOM_PDA.DeltaCar;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.android.SOM_PDA.GoogleMaps.DefaultLocationFactory;
import com.android.SOM_PDA.Grua.Marcador;
import com.android.SOM_PDA.IniciBBDD;
import com.beans.TascaDeltaCar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapFragmentDeltaCar extends SupportMapFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapLongClickListener , GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {

    private ArrayList<Marcador> marcadorsList = new ArrayList<Marcador>();
    /**
     * Last task list passed to addMarkers; onMarkerClick reuses it to redraw.
     */
    private List<TascaDeltaCar> ltdc;
    private String LOCATION_SERVICE = "location";
    private Context mContext;
    private Handler progresshandler;
    /**
     * The host activity, set in onAttach; it receives the plate of each tapped marker.
     */
    CallbackFragment Listener;

    // Google Map
    private GoogleApiClient mGoogleApiClient;
    private Location mCurrentLocation;
    /**
     * Plate to the marker most recently added for it. With two tasks sharing a plate, only the one
     * added last stays in the map.
     */
    private HashMap<String,Marker> markers = new HashMap<>();
    private GoogleMap map = null;
    /**
     * Set once the location client has connected.
     */
    private boolean positionFound = false;
    /**
     * Set once getMapAsync has delivered the map.
     */
    private boolean mapGenerated = false;
    /**
     * Set by initCamera, so that onMapReady does not run onConnected again after the camera has
     * been set up.
     */
    private boolean ready=false;


    // Array of the map type
    private final int[] MAP_TYPES = { GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_NORMAL,
            GoogleMap.MAP_TYPE_HYBRID,
            GoogleMap.MAP_TYPE_TERRAIN,
            GoogleMap.MAP_TYPE_NONE };
    /**
     * Index 1 selects MAP_TYPE_NORMAL; nothing in this class changes it.
     */
    private int curMapTypeIndex = 1;

    /**
     * Implemented by the host activity to learn which plate was tapped on the map.
     */
    public interface CallbackFragment{
        void onMarkerSelected(String matricula);
    }
    /* ************************************** Override Block */


    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        try {
            mContext = getActivity();
            super.onViewCreated(view, savedInstanceState);
            setHasOptionsMenu(true);
            // The location client is built here, connected in onStart and disconnected in onStop.
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    initListeners();
                    mapGenerated = true;
                    // Covers the case where the client connected before the map arrived:
                    // onConnected already ran with mapGenerated false and drew nothing, so it runs
                    // again now.
                    if (positionFound && !ready && mGoogleApiClient.isConnected()) onConnected(null);
                }

            });
            // A Handler built with no arguments uses the Looper of the creating thread, which here
            // is the main thread.
            progresshandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only message 1 is handled, and only once the map exists.
                    // getTascaMostraMapa() must be set at that point, because its plate is read at
                    // once.
                    if (msg.what == 1)
                        if (mapGenerated) {
                            DeltaCarNotificacions activity;
                            activity = (DeltaCarNotificacions)MapFragmentDeltaCar.this.getActivity();
                            addMarkers(activity.getLtasques(),SingletonTasquesDeltaCar.getInstance().getTascaMostraMapa().getMatricula());
                        }
                    super.handleMessage(msg);
                }
            };

        } catch (Exception ex) {
            Log.e("MAP", "onViewCreated() " + ex.getMessage().toString());
        }
    }

    /* ************************************** Listener Block */

    /**
     * Initialize the map listener.
     */
    private void initListeners() {
        try {
            // Registers this fragment for four map events; only marker clicks and map clicks do
            // any work.
            map.setOnMarkerClickListener(this);
            map.setOnMapLongClickListener(this);
            map.setOnInfoWindowClickListener(this);
            map.setOnMapClickListener(this);
        } catch (Exception ex) {
            Log.e("MAP", "initListeners() " + ex.getMessage().toString());
        }

    }

    @Override
    public void onStart( ){
        try {
            super.onStart();
            // Starts the connection; the result arrives in onConnected.
            mGoogleApiClient.connect();
        } catch (Exception ex) {
            Log.e("MAP", "onStart() " + ex.getMessage().toString());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }

        } catch(Exception e){
            Log.e("MAP","onSTop() " + e.getMessage().toString());
        }
        
    }



    @Override
    public void onConnected(Bundle bundle) {
        try {
            // The last known location is stored, but the camera target below comes from the task
            // coordinates, or from the institution default in initCamera.
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            positionFound = true;
            // Without a map nothing is drawn; onMapReady repeats this call later.
            if (mapGenerated) {
                // Clears the map before redrawing, so markers are not duplicated.
                deleteMarkers();
                DeltaCarNotificacions activity;
                activity = (DeltaCarNotificacions)MapFragmentDeltaCar.this.getActivity();
                // With no task chosen for the map, the first task in the singleton list is used.
                // An empty list throws here, and the exception is caught and logged.
                if(SingletonTasquesDeltaCar.getInstance().getTascaMostraMapa()==null){
                    TascaDeltaCar task = SingletonTasquesDeltaCar.getInstance().getTasckDeltaCar().get(0);
                    Location location = new Location("tascProvider");
                    location.setLatitude(task.getLatitud());
                    location.setLongitude(task.getLongitud());
                    initCamera(location);
                    addMarkers(activity.getLtasques(),task.getMatricula());
                }else {
                    TascaDeltaCar tasks = SingletonTasquesDeltaCar.getInstance().getTascaMostraMapa();
                    Location location = new Location("tascProvider");
                    location.setLatitude(tasks.getLatitud());
                    location.setLongitude(tasks.getLongitud());
                    initCamera(location);
                    addMarkers(activity.getLtasques(),tasks.getMatricula());
                }
            }
        } catch (Exception ex) {
            Log.e("MAP", "onConnected() " + ex.getMessage().toString());
        }
    }

  
    @Override
    public void onConnectionSuspended(int i) {

    }

   
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    @Override
    public void onMapLongClick(LatLng latLng) {
    }

   
    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    /**
     * Initialize the map camera.
     * @param   location    current marker location
     */
    private void initCamera( Location location ) {
        // ready is set first, so it holds even if a later step fails. The task location is
        // replaced by the institution's default when DefaultLocationFactory has one for its code.
        // The view is zoom 12, facing north and flat. If location permission is missing,
        // setMyLocationEnabled throws SecurityException, which is caught and logged.
        try {
            ready=true;
            Double defaultlat = location.getLatitude();
            Double defaultlon = location.getLongitude();
            DefaultLocationFactory defaultLocationFactory = new DefaultLocationFactory();
            if (defaultLocationFactory.getLocation(IniciBBDD.institucio.getCodInstit())!=null){
                defaultlat = defaultLocationFactory.getLocation(IniciBBDD.institucio.getCodInstit()).getDefaultLatitude();
                defaultlon = defaultLocationFactory.getLocation(IniciBBDD.institucio.getCodInstit()).getDefaultLongitude();
            }
            CameraPosition position = CameraPosition.builder()
                    .target( new LatLng( defaultlat, defaultlon ) )
                    .zoom( 12f )
                    .bearing( 0.0f )
                    .tilt( 0.0f )
                    .build();
            map.animateCamera( CameraUpdateFactory.newCameraPosition(position), null );

            map.setMapType( MAP_TYPES[curMapTypeIndex] );
            map.setTrafficEnabled( true );
            map.setMyLocationEnabled( true );
            map.getUiSettings().setZoomControlsEnabled( true );


        } catch (Exception ex) {
            Log.e("MAP", "initCamera() " + ex.getMessage().toString());
        }
    }

  /**
   * Animates to the given point at zoom 16 and applies the same map settings as initCamera; map
   * taps use it.
   */
  public void positonateCamera(LatLng latLng){
      try {
          CameraPosition position = CameraPosition.builder()
                  .target( latLng )
                  .zoom( 16f )
                  .bearing( 0.0f )
                  .tilt( 0.0f )
                  .build();
          map.animateCamera( CameraUpdateFactory.newCameraPosition(position), null );
          map.setMapType( MAP_TYPES[curMapTypeIndex] );
          map.setTrafficEnabled( true );
          map.setMyLocationEnabled( true );
          map.getUiSettings().setZoomControlsEnabled( true );
      } catch (Exception ex){
          Log.e("MAP","positonateCamera() " + ex.getMessage().toString());
      }
  }
    /**
     * Adds a marker for every task; the task with the given plate gets a green marker.
     * @param   ltdc    List of tasks.
     * @param   matricula plate of the task to highlight
     */
    private void posarMarcadorAlMapa(List<TascaDeltaCar> ltdc, String matricula) {
        try{
            Boolean found=false;
            MarkerOptions markerOptionsAux = null;
            for (TascaDeltaCar t: ltdc) {
                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(t.getLatitud(),t.getLongitud()));
                Log.d("MAP_option",t.getLatitud()+" - "+t.getLongitud()+"");
                // The highlighted task's options are held back and added after the loop. Its
                // marker is therefore added last, and its info window is the one left open, since
                // the map shows one info window at a time. Example: for A, B, C with B
                // highlighted, A and C are added in red, then B in green. If no plate matches, no
                // green marker is added.
                if (t.getMatricula().equals(matricula)){
                    markerOptionsAux = new MarkerOptions().position(new LatLng(t.getLatitud(),t.getLongitud()));
                    markerOptionsAux.title(t.getMatricula());
                    markerOptionsAux.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                    found = true;
                    continue;
                }
                else {
                    markerOptions.title(t.getMatricula());
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                }
                Marker m  = map.addMarker(markerOptions);
                markers.put(t.getMatricula(), m);
                m.showInfoWindow();

            }
            if(found) {
                Marker m  = map.addMarker(markerOptionsAux);
                markers.put(matricula, m);
                m.showInfoWindow();
            }

        } catch (Exception ex) {
            Log.e("MAP", "posarMarcadordsAlMapa() " + ex.getMessage());
        }


    }
    /**
     * elimina tots els marcadors del mapa.
     */
    public void deleteMarkers(){
        // GoogleMap.clear removes every marker and shape from the map, but the markers map keeps
        // its entries.
        map.clear();
    }
    /**
     * elimina els marcadors - matricula del mapa.
     * @param matricula tasca de la que eliminar el marcador
     */
    public void deleteMarker(String matricula){
        // Throws NullPointerException when the plate has no entry in markers.
        markers.get(matricula).remove();
    }
    /**
     * Centers the camera on the selected task shown on the map and adds the markers.
     * @param   ltdc    List of tasks.
     * @param   matricula plate of the task to highlight
     */
    public void addMarkers(List<TascaDeltaCar> ltdc,String matricula){
        // Kept for onMarkerClick, which redraws from this list.
        this.ltdc = ltdc;
        CameraPosition position ;
        for (TascaDeltaCar t: ltdc) {
            // The camera moves to zoom 18 only for a selected task whose code equals that of the
            // task chosen for the map. If several tasks match, the last animation started wins.
            if(t.getSelected()) {
                position = CameraPosition.builder()
                        .target(new LatLng(t.getLatitud(), t.getLongitud()))
                        .zoom(18f)
                        .bearing(0.0f)
                        .tilt(0.0f)
                        .build();
                if(SingletonTasquesDeltaCar.getInstance().getTascaMostraMapa() != null && t.getCodi().equals(SingletonTasquesDeltaCar.getInstance().getTascaMostraMapa().getCodi())) map.animateCamera(CameraUpdateFactory.newCameraPosition(position), null);
            }
        }

        // Markers are added after the camera move has started.
        posarMarcadorAlMapa(ltdc,matricula);

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map zooms to 16 at the tapped point.
        positonateCamera(latLng);
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        try{
            // The marker title is the plate. It is reported to the host and marked selected in the
            // activity; then the map is cleared and redrawn with that marker in green.
            Listener.onMarkerSelected(marker.getTitle());
            ((DeltaCarNotificacions)getActivity()).setSelectedByMatricula(marker.getTitle());
            deleteMarkers();
            posarMarcadorAlMapa(ltdc,marker.getTitle());


        }catch (Exception e){
            e.getMessage();
        }

        // Returning false keeps the map's default behaviour for a marker tap: centring on the
        // marker and opening its info window.
        return false;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try{
            // If the activity does not implement CallbackFragment, Listener stays null and marker
            // taps end in the catch of onMarkerClick.
            Listener=(CallbackFragment)activity;
        }catch(Exception e) {
            e.getMessage();
        }
    }

}
