/*
 * Shows the available car proposals as markers on a Google map, drawing the selected one green and
 * the rest red, and moves the camera to them. A GoogleApiClient with the location API is built in
 * onViewCreated, connected in onStart and disconnected in onStop. The map itself arrives
 * asynchronously, so onConnected and the map callback each check the other's state (mapGenerated,
 * isConnected, ready), and whichever finishes last places the camera and draws the markers. Marker
 * clicks tell PropostaCarPoliciaActivity which plate was picked and redraw the markers around it.
 * setCurrentMarcador and a message with what == 1 sent to progresshandler redraw them from
 * outside.
 */
package com.android.SOM_PDA.PropostaCar.CommonFragments;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.android.SOM_PDA.GoogleMaps.DefaultLocationFactory;
import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.PropostaCar.Policia.PropostaCarPoliciaActivity;
import com.android.SOM_PDA.PropostaCar.PropostaCarSingleton;
import com.android.SOM_PDA.PropostaCar.Utilities.PropostaCarUtilities;
import com.beans.PropostaCar.PropostaCar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself for every map and client callback listed, but only onConnected, onMapClick and
 * onMarkerClick do any work.
 */
public class MapFragment extends SupportMapFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapLongClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener{

    //ATRIBUTES
    private Context mContext; // l'activitat que correspon amb la cartografía
    private GoogleMap map = null; // la googleMap
    private GoogleApiClient mGoogleApiClient; // l'objecte per accedir a l'api client
    private Location mCurrentLocation; // l'última localització de l'aplicació
    /**
     * Built with the no-argument constructor, so it handles messages on the thread that ran
     * onViewCreated.
     */
    private Handler progresshandler;
    /**
     * Set by afegirMarcadors and reused by onMarkerClick, so it is null until markers have been
     * drawn once.
     */
    private List<PropostaCar> propostes; //Array amb les propostes que s'han de representar al mapa

    //CONSTANTS
    private final int[] MAP_TYPES = { GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_HYBRID,
            GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_NONE };

    //FLAGS
    private int curMapTypeIndex = 1;
    /**
     * positionFound is only ever false in this class, so the camera is placed from onConnected,
     * which the map callback calls when the client connected first.
     */
    private boolean positionFound = false, mapGenerated = false, ready = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        try
        {
            // Any exception during setup is caught and logged under the MAP tag instead of
            // propagating.
            mContext = getActivity();
            super.onViewCreated(view, savedInstanceState);
            setHasOptionsMenu(true);


            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();

            // we load the map or updates if ready
            getMapAsync(googleMap -> {
                // Listeners and mapGenerated are set before the checks below, so onConnected
                // called from here sees the map as ready and draws.
                map = googleMap;
                startListeners();
                mapGenerated = true;
                if (positionFound && !ready) {
                    initCamera(mCurrentLocation);
                }
                // Covers a client that connected before the map existed: onConnected then returned
                // without drawing because mapGenerated was still false.
                if (!ready && mGoogleApiClient != null && mGoogleApiClient.isConnected()) onConnected(null);
            });

            progresshandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // A message with what == 1 redraws the markers around the proposal held as
                    // on-map in PropostaCarSingleton, but only once the map exists.
                    if (msg.what == 1) {
                        if (mapGenerated){
                            ArrayList<PropostaCar> propostes = PropostaCarUtilities.getAvaiablePropostesCar();
                            String selectedMatricula = PropostaCarSingleton.getInstance().getPropostaOnMap().getMatricula();

                            afegirMarcadors(propostes, selectedMatricula);
                        }
                    }
                    super.handleMessage(msg);
                }
            };
        }
        catch(Exception e)
        {
            Log.e("MAP", "onViewCreated() " + e.getMessage());
        }
    }

    public void setCurrentMarcador(String matricula)
    {
        // Reloads the available proposals and draws them with the given plate as the green marker,
        // without clearing the existing markers first.
        ArrayList<PropostaCar> propostes = PropostaCarUtilities.getAvaiablePropostesCar();
        mostrarMarcadorAlMapa(propostes, matricula);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap anywhere recentres the camera on that point at zoom 16.
        positonateCamera(latLng);
    }

    @Override
    public void onStart()
    {
        try
        {
            super.onStart();
            // Connecting leads to onConnected, which draws the markers if the map is also ready.
            mGoogleApiClient.connect();

        }catch(Exception e)
        {
            Log.e("MAP", "onStart() " + e.getMessage());
        }

    }

    @Override
    public void onStop()
    {
        super.onStop();
        try
        {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            {
                mGoogleApiClient.disconnect();
            }

        }
        catch(Exception e)
        {
            Log.e("MAP", "onSTop() " + e.getMessage());
        }
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        try
        {
            // The last known location is read here, but the camera target below comes from the
            // proposal, not from this value.
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            // If the map is not ready, nothing is drawn; the map callback calls onConnected again
            // once it is.
            if (mapGenerated)
            {
                deleteMarcadors();
                List<PropostaCar> propostes = PropostaCarUtilities.getAvaiablePropostesCar();
                PropostaCar proposta;

                //Validem si ha seleccionat una propost o no
                if(PropostaCarSingleton.getInstance().getPropostaOnMap() == null) proposta = propostes.get(0);
                else proposta = PropostaCarSingleton.getInstance().getPropostaOnMap();


                // Latitude and longitude are stored as strings and parsed here; a non-numeric
                // value throws, is caught below, and leaves the map without markers.
                Location location = new Location("propostaCarProvider");
                location.setLatitude(Double.parseDouble(proposta.getLatitud()));
                location.setLongitude(Double.parseDouble(proposta.getLongitud()));

                // initCamera sets ready, so later map callbacks stop calling onConnected again.
                initCamera(location);



                String selectedMatricula = proposta.getMatricula();

                afegirMarcadors(propostes, selectedMatricula);
            }
        }
        catch(Exception e)
        {
            Log.e("MAP", "onConnected() " + e.getMessage());
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        try {
            ((PropostaCarPoliciaActivity)getActivity()).setSelectedProposta(marker.getTitle());
            deleteMarcadors();
            mostrarMarcadorAlMapa(propostes, marker.getTitle());
        }catch (Exception e){
            e.getMessage();
        }

        // Returning false lets the map's default handling also run, which centres on the marker
        // and opens its info window.
        return false;
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {

    }

    @Override
    public void onMapLongClick(LatLng latLng)
    {

    }

    private void initCamera(Location location)
    {
        try
        {
            // Setting ready first stops the map callbacks in onViewCreated and renewMap from
            // calling onConnected again.
            ready = true;

            Double defaultLatitud = location.getLatitude();
            Double defaultLongitud = location.getLongitude();

            DefaultLocationFactory defaultLocationFactory = new DefaultLocationFactory();

            // When a default location exists for the institution's code, it replaces the passed
            // location, so the camera goes to that default at zoom 12.
            if(defaultLocationFactory.getLocation(IniciBBDD.institucio.getCodInstit()) != null)
            {
                defaultLatitud = defaultLocationFactory.getLocation(IniciBBDD.institucio.getCodInstit()).getDefaultLatitude();
                defaultLongitud = defaultLocationFactory.getLocation(IniciBBDD.institucio.getCodInstit()).getDefaultLongitude();
            }

            CameraPosition position = CameraPosition.builder().target(new LatLng(defaultLatitud, defaultLongitud))
                    .zoom(12f).bearing(0.0f).tilt(0.0f).build();

            map.animateCamera(CameraUpdateFactory
                            .newCameraPosition(position), null);

            // curMapTypeIndex is 1, which selects MAP_TYPE_NORMAL from MAP_TYPES.
            map.setMapType(MAP_TYPES[curMapTypeIndex]);

            map.setTrafficEnabled(true);
            // setMyLocationEnabled throws a SecurityException without location permission, which
            // the catch below logs.
            map.setMyLocationEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(true);

        }
        catch(Exception e)
        {
            Log.e("MAP", "initCamera() " + e.getMessage().toString());
        }
    }

    public void positonateCamera(LatLng latLng)
    {
        try
        {
            // Zoom 16 sits between the 12 used by initCamera and the 18 used by afegirMarcadors.
            CameraPosition position = CameraPosition.builder().target(latLng)
                    .zoom(16f).bearing(0.0f).tilt(0.0f).build();

            map.animateCamera(CameraUpdateFactory
                            .newCameraPosition(position), null);

            map.setMapType(MAP_TYPES[curMapTypeIndex]);

            map.setTrafficEnabled(true);
            map.setMyLocationEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(true);

        }
        catch(Exception e)
        {
            Log.e("MAP", "positonateCamera() " + e.getMessage().toString());
        }
    }

    private void mostrarMarcadorAlMapa(List<PropostaCar> propostes, String currentMatricula)
    {
        boolean marcadorEspecial = false;
        MarkerOptions currentMarkerOption = null;
        Marker markerFinal;

        try{

            // renewMap only requests the map asynchronously; the map field is filled in by its
            // callback, not before the loop below runs.
            if(map == null) renewMap();

            for(PropostaCar proposta : propostes)
            {
                MarkerOptions markerOption = new MarkerOptions().position(new LatLng(Double.parseDouble(proposta.getLatitud()), Double.parseDouble(proposta.getLongitud())));
                Log.d("MAP_option", proposta.getLatitud() + " - " + proposta.getLongitud());

                // Matched by plate; if several proposals share the plate, the last match
                // overwrites currentMarkerOption and gets the green marker (hue 120), while the
                // rest get red (hue 0).
                if (proposta.getMatricula().equals(currentMatricula))
                {
                    currentMarkerOption = new MarkerOptions().position(new LatLng(Double.parseDouble(proposta.getLatitud()), Double.parseDouble(proposta.getLongitud())));
                    marcadorEspecial = true;

                    currentMarkerOption.title(proposta.getMatricula());
                    // marcador verd per a la proposta seleccionada
                    currentMarkerOption.icon(BitmapDescriptorFactory.defaultMarker(120f));
                    continue;
                }
                else
                {
                    markerOption.title(proposta.getMatricula());
                    // marcador vermell per a la resta de propostes
                    markerOption.icon(BitmapDescriptorFactory.defaultMarker(0f));
                }

                // Every other proposal gets its marker here; the selected one gets only the green
                // marker added after the loop.
                map.addMarker(markerOption).showInfoWindow();
            }

            // The green marker is added last, so its info window is the one left open, and the
            // camera moves to it at zoom 16.
            if(marcadorEspecial){

                markerFinal = map.addMarker(currentMarkerOption);

                //Enfocem la proposta seleccionada
                markerFinal.showInfoWindow();
                positonateCamera(markerFinal.getPosition());
            }
        }
        catch(Exception e)
        {
            Log.e("MAP", "posarMarcadordsAlMapa() " + e.getMessage());
        }
    }

    /**
     * Clears every marker from the map; it needs map to be non-null.
     */
    private void deleteMarcadors(){ map.clear(); }

    private void afegirMarcadors(List<PropostaCar> propostes, String matricula)
    {
        // Keeps the list so onMarkerClick can redraw the same proposals.
        this.propostes = propostes;

        for(PropostaCar proposta : propostes)
        {
            // Only a proposal that is flagged selected and whose id equals the on-map proposal's
            // id moves the camera, to zoom 18; mostrarMarcadorAlMapa then animates again to zoom
            // 16 if its plate matches.
            if(proposta.isSelected())
            {
                CameraPosition position = CameraPosition.builder().
                        target(new LatLng(Double.parseDouble(proposta.getLatitud()),
                                                    Double.parseDouble(proposta.getLongitud())))
                        .zoom(18f).bearing(0.0f).tilt(0.0f).build();

                if(proposta.getId().equals(PropostaCarSingleton.getInstance().getPropostaOnMap().getId()))
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(position), null);
            }
        }

        mostrarMarcadorAlMapa(propostes, matricula);
    }

    private void startListeners()
    {
        try
        {
            map.setOnMarkerClickListener(this);
            map.setOnMapLongClickListener(this);
            map.setOnInfoWindowClickListener(this);
            map.setOnMapClickListener(this);
        }
        catch(Exception e)
        {
            Log.e("MAP", "initListeners() " + e.getMessage());
        }
    }

    private void renewMap()
    {
        // Same steps as the callback in onViewCreated; used when mostrarMarcadorAlMapa finds no
        // map.
        getMapAsync(googleMap -> {
            map = googleMap;
            startListeners();
            mapGenerated = true;
            if (positionFound && !ready) {
                initCamera(mCurrentLocation);
            }
            if (!ready && mGoogleApiClient != null && mGoogleApiClient.isConnected()) onConnected(null);
        });
    }
}
