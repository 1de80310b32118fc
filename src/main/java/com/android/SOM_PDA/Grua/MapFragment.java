/*
 * Shows notifications on a Google map as colored markers and reports marker taps to the hosting
 * activity. onViewCreated builds the location client and asks for the map asynchronously, and
 * onStart connects the client. onConnected reads the last known location, centers the camera once
 * the map exists, then parses the notification JSON cached in SingletonWsRespostes, or subscribes
 * to WSCalls.mObservable and waits for it. obtenirMarcadors fills marcadorsList and posts message
 * 1 to progresshandler, which clears the map and redraws through posarMarcadorsAlMapa. The map and
 * the connection can become ready in either order, so onMapReady re-runs onConnected when the
 * location arrived first.
 */
package com.android.SOM_PDA.Grua;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.android.SOM_PDA.GoogleMaps.DefaultLocationFactory;
import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.SingletonWsRespostes;
import com.android.SOM_PDA.WSCalls;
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
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.disposables.Disposable;

public class MapFragment extends SupportMapFragment implements  GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMapClickListener,  GoogleMap.OnMarkerClickListener
  {


    /**
     * Built in onViewCreated, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient mGoogleApiClient;
    private Location mCurrentLocation;
    /**
     * Holds the parsed notifications. obtenirMarcadors replaces its contents and
     * posarMarcadorsAlMapa reads it on each redraw.
     */
    private ArrayList<Marcador> marcadorsList = new ArrayList<Marcador>();
    private String LOCATION_SERVICE = "location";
    /**
     * Keyed by plate text. A second notification with the same plate overwrites the first entry,
     * so only the last marker drawn for that plate can be found here.
     */
    private HashMap<String,Marker> markers = new HashMap<String,Marker>();
    /**
     * Stays null until onMapReady runs.
     */
    private GoogleMap map = null;
    /**
     * Set in onConnected when a last location exists; onMapReady reads it to decide whether to
     * retry onConnected.
     */
    private boolean positionFound = false;
    private boolean mapGenerated = false;
    /**
     * Set by initCamera. It only stops onMapReady from repeating the camera setup; onConnected
     * does not check it.
     */
    private boolean ready = false;
    /**
     * Message 1 triggers a full redraw. Message 0, which is sent on a parse error, only reaches
     * super.handleMessage.
     */
    private Handler progresshandler;
    private Disposable wsDisposable;
    /**
     * Set in onAttach and stays null when the activity does not implement CallbackFragment.
     * onMarkerClick then catches the exception and ignores it.
     */
    CallbackFragment Listener;

    //the array that is use to go through the map types.

    private final int[] MAP_TYPES = {GoogleMap.MAP_TYPE_SATELLITE,
          GoogleMap.MAP_TYPE_NORMAL,
          GoogleMap.MAP_TYPE_HYBRID,
          GoogleMap.MAP_TYPE_TERRAIN,
          GoogleMap.MAP_TYPE_NONE};

     /**
      * Index 1 selects MAP_TYPE_NORMAL in MAP_TYPES.
      */
     private int curMapTypeIndex = 1;
    private Context mContext;


    public MapFragment() {}


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        try {
            mContext = this.getActivity();
            super.onViewCreated(view, savedInstanceState);



          //The idea is to tell android that there is a menu
            setHasOptionsMenu(true);

      /*this is only the definition of the object it has to be called later to connect */
            mGoogleApiClient = new GoogleApiClient.Builder(this.getActivity())
                  .addConnectionCallbacks(this)
                  .addOnConnectionFailedListener(this)
                  .addApi(LocationServices.API)
                  .build();


            // If onConnected ran before the map existed, it skipped initCamera. This callback
            // repeats it when a location is known, the camera is not set yet, and the client is
            // still connected.
            getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    initListeners();
                    mapGenerated = true;
                    if (positionFound && !ready && mGoogleApiClient.isConnected()) {
                        onConnected(null);
                    }

                }
            });

            // A Handler built without a Looper binds to the current thread's Looper, which is the
            // main thread here. Drawing therefore happens on the main thread, whichever thread
            // obtenirMarcadors runs on.
            progresshandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    if (msg.what == 1) {
                        if (mapGenerated) {
                            // Clearing both the map and the markers map keeps stale Marker
                            // references out of deleteMarker. The null plate means no info window
                            // is opened after the redraw.
                            map.clear();
                            markers.clear();
                            posarMarcadorsAlMapa(null);
                        }
                    }
                    super.handleMessage(msg);
                }

            };

        } catch (Exception e) {
            Log.e("MAP", "onViewCreated() " + e.getMessage().toString());
        }
        
    }


      private void initListeners() {
          try {
              map.setOnMarkerClickListener(this);
              map.setOnMapLongClickListener(this);
              map.setOnInfoWindowClickListener(this);
              map.setOnMapClickListener(this);
          } catch (Exception e) {
              Log.e("MAP", "initListeners() " + e.getMessage().toString());
          }
      }






      @Override
    public void onStart() {
        try {
            super.onStart();

            // The connection completes asynchronously and later calls onConnected or
            // onConnectionFailed.
            mGoogleApiClient.connect();
        } catch (Exception e) {
              Log.e("MAP", "onStart() " + e.getMessage().toString());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
            // The next start connects again, and onConnected subscribes again.
            if (wsDisposable != null) wsDisposable.dispose();
        } catch (Exception e) {
            Log.e("MAP", "onSTop() " + e.getMessage().toString());
        }
    }


      @Override
      public void onConnected(Bundle bundle) {
          try {
              //get the last location
              mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
              // With no last location, nothing is drawn until the next connection or until
              // onMapReady retries.
              positionFound = mCurrentLocation != null;
              if (mCurrentLocation != null && mapGenerated) {
                  initCamera(mCurrentLocation);

                  // A non-empty cached response is drawn at once. An empty one waits for the
                  // "wsGetNotificacionsGrua" event.
                  if (SingletonWsRespostes.getInstance().getWsGetNotificacionsGrua().length()>0) {
                      obtenirMarcadors(SingletonWsRespostes.getInstance().getWsGetNotificacionsGrua());
                  }
                  else
                  {
                      // Other event names are ignored. The subscription lasts until onStop.
                      wsDisposable = WSCalls.mObservable.subscribe(s -> {
                          switch (s) {
                              case "wsGetNotificacionsGrua":
                                  obtenirMarcadors(SingletonWsRespostes.getInstance().getWsGetNotificacionsGrua());
                                  break;
                          }
                      });
                  }
              }


          } catch (Exception e) {
              Log.e("MAP", "onConnected() " + e.getMessage().toString());
          }
      }
      @Override
      public void onConnectionSuspended(int cause) {

      }





    /**
     * Sets ready before anything else. The camera starts at the device location, but the
     * institution's default coordinates from DefaultLocationFactory replace it when a default
     * exists for that institution code.
     */
    private void initCamera(Location location) {
        try {

            ready = true;


            Double latitude = location.getLatitude();
            Double longitude = location.getLongitude();
            DefaultLocationFactory dlf = new DefaultLocationFactory();

            //coordinates could be different depending on the institution

            if(dlf.getLocation(IniciBBDD.institucio.getCodInstit())!=null) {
                latitude  = dlf.getLocation(IniciBBDD.institucio.getCodInstit()).getDefaultLatitude();
                longitude = dlf.getLocation(IniciBBDD.institucio.getCodInstit()).getDefaultLongitude();
            }


            CameraPosition position = CameraPosition.builder()
                  .target(new LatLng(latitude, longitude))
                  .zoom(12f)
                  .bearing(0.0f)
                  .tilt(0.0f)
                  .build();

            // Zoom 12 shows an overview; positonateCamera uses 16 for a closer view.
            map.animateCamera(CameraUpdateFactory.newCameraPosition(position), null);

            // Also turns on the traffic layer and the my-location layer, and shows zoom controls.
            map.setMapType(MAP_TYPES[curMapTypeIndex]);
            map.setTrafficEnabled(true);
            map.setMyLocationEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(true);

        } catch (Exception e) {
            Log.e("MAP", "initCamera() " + e.getMessage().toString());
        }
    }


    /**
     * Called on map clicks. It recenters on the point at zoom 16 and reapplies the same map
     * settings as initCamera. A null map throws, and the exception is caught and logged.
     */
    public void positonateCamera(LatLng latLng) {

        try {


            CameraPosition position = CameraPosition.builder()
                  .target(latLng)
                  .zoom(16f)
                  .bearing(0.0f)
                  .tilt(0.0f)
                  .build();

            map.animateCamera(CameraUpdateFactory.newCameraPosition(position), null);

            map.setMapType(MAP_TYPES[curMapTypeIndex]);
            map.setTrafficEnabled(true);
            map.setMyLocationEnabled(true);

            map.getUiSettings().setZoomControlsEnabled(true);

        } catch (Exception e) {
            Log.e("MAP", "positonateCamera() "+e.getMessage().toString());
        }

    }





      /**
       * Expects an object whose first key holds an array of notification objects. For example,
       * {"K":[{...},{...}]} appends two Marcador entries. The text "{}" adds nothing but still
       * sends what 1. Each parse replaces the earlier entries.
       */
      private void obtenirMarcadors(String ws_args) {

        try {

            // The JSON is parsed before the list is cleared. Invalid JSON therefore keeps the
            // previous list and sends message 0, which causes no redraw.
            JSONObject json = new JSONObject(ws_args);
            marcadorsList.clear();

            if (!ws_args.equals("{}")) {
                // Only the first key is read, and any other keys are ignored.
                String jsonResposta = json.keys().next();
                JSONArray results = json.getJSONArray(jsonResposta);
                for (int i = 0; i < results.length(); i++) {
                    JSONObject jsonNot = results.getJSONObject(i);
                    // Gson fills the fields through their SerializedName keys without calling the
                    // Marcador constructor shown, so its "null" text checks do not apply. If one
                    // element fails, the loop stops, the entries already added stay in the list,
                    // and message 0 is sent.
                    Marcador mark = (new Gson()).fromJson(String.valueOf(jsonNot), Marcador.class);


                    marcadorsList.add(mark);
                }
            }

            // obj is not read by the handler; only what = 1 matters.
            Message msg = new Message();
            msg.obj = "OK";
            msg.what = 1;
            progresshandler.sendMessage(msg);

        } catch (Exception e) {

            Log.e("MAP", "obtenirMarcadors() " + e.getMessage().toString());

            Message msg = new Message();
            msg.obj = "Error#" + e.getMessage();
            msg.what = 0;
            progresshandler.sendMessage(msg);
        }
    }




      /**
       * Colors are chosen in this order. Blue applies when the origin is "SOMPOL" and
       * dataPropostaPDA is "" or "01/01/1899". Otherwise green applies when valida is true.
       * Otherwise yellow applies when the entry is not revisada, and red when it is. For example,
       * "SOMPOL" with "01/01/1899" and valida true is drawn blue, because blue is tested first.
       * One bad entry, such as an unparsable coordinate or a null origin, stops the loop; markers
       * already added stay on the map.
       */
      public void posarMarcadorsAlMapa(String matricula) {
        try {

            Iterator<Marcador> it = marcadorsList.iterator();

            while (it.hasNext()) {
                Marcador mrk = it.next();

                MarkerOptions marker = new MarkerOptions()
                      .position(new LatLng(mrk.getLatitud(), mrk.getLongitud()));


                marker.title(mrk.getMatricula());

                // blue color
                if(mrk.getOrigen().equals("SOMPOL")&&(mrk.getDataPropostaPDA().equals("")||mrk.getDataPropostaPDA().equals("01/01/1899"))) {
                    marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
                }


                // green color
                else if (mrk.isValida()) {
                    marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

                }
                else {
                // yellow color
                if (!mrk.isRevisada()) {
                    marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));

                } else {
                    marker.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                }

            }

                // The marker whose plate equals matricula opens its info window. A null matricula
                // opens none.
                Marker m= map.addMarker(marker);
                if(matricula!=null) {
                    if (matricula.equals(mrk.getMatricula())) {
                        m.showInfoWindow();
                    }
                }
                markers.put(mrk.getMatricula(),m);
              }

        } catch (Exception e) {
            Log.e("MAP", "posarMarcadordsAlMapa() " + e.getMessage());
        }

    }




    //will delete the marker of the given plate
    public  void deleteMarker(String matricula)
    {
        // No marker is stored for this plate while the map is not ready.
        Marker m=markers.get(matricula);
        // Only the map marker is removed. The entry stays in marcadorsList, so the next redraw
        // from message 1 adds the marker again.
        if (m != null) m.remove();
    }





    /* ON MAP LISTENERS*/

      //event when the marker is clicked
      public boolean onMarkerClick(Marker elMarcador) {

          try {
            // The title is the plate that posarMarcadorsAlMapa set.
            Listener.onMarkerSelected(elMarcador.getTitle());
          }catch (Exception e){
            e.getMessage();
          }

        // Returning false keeps the map's default behavior: it moves to the marker and opens its
        // info window.
        return false;
    }





      //event when the map is clicked
      public void onMapClick(LatLng latLng) {

          // A tap anywhere on the map recenters it at zoom 16.
          positonateCamera(latLng);
      }






    /**
     * Implemented by the hosting activity, which receives the plate of the tapped marker.
     */
    public interface CallbackFragment {
        void onMarkerSelected(String matricula);
    }

        @Override
        public void onInfoWindowClick(Marker marker) {

        }

        @Override
        public void onMapLongClick(LatLng latLng) {

        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {

        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            try{
                // A failed cast is caught, which leaves Listener null.
                Listener = (CallbackFragment) activity;
            }catch (Exception e){
                e.getMessage();
            }
        }
    }
