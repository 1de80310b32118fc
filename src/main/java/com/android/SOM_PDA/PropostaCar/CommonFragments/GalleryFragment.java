/*
 * Shows the photos of one car proposal one at a time, with arrow buttons to move between them and
 * a centre button that opens ZoomActivity. onCreateView takes the selected proposal from
 * PropostaCarSingleton, or the first available one, and lists the files in that proposal's photo
 * folder. It shows the first photo and reveals the right arrow only when there are two or more.
 * numCurrentFoto holds the index on screen, and every change goes through setCurrentFoto, which
 * also stores the photo's absolute path in PropostaCarSingleton, where ZoomActivity reads it.
 */
package com.android.SOM_PDA.PropostaCar.CommonFragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.SessionSingleton;
import com.android.SOM_PDA.PropostaCar.PropostaCarSingleton;
import com.android.SOM_PDA.PropostaCar.Utilities.PropostaCarUtilities;
import com.android.SOM_PDA.R;
import com.beans.PropostaCar.PropostaCar;

import java.io.File;
import java.util.List;

public class GalleryFragment extends Fragment
{
    //ATRIBUTES
    private Context mContext;
    View rootView;
    ImageView imgPropostaCar;
    ImageButton leftArrowButton, rightArrowButton, centerButton;
    private List<PropostaCar> propostes;
    /**
     * Alpha applied to both arrows; 0.5 draws them half transparent over the photo.
     */
    private static float ALFA = 0.5f;

    /**
     * Index into fotos of the photo on screen, kept between 0 and numFotos - 1 by the arrow
     * handlers.
     */
    private int numCurrentFoto = 0;
    private int numFotos = 0;

    File[] fotos;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        rootView = inflater.inflate(R.layout.fragment_proposta_car_gallery, container, false);
        // Views must be bound before initializeArrows and setupListeners, which use the buttons.
        bindLayoutElements();
        initializeArrows();
        setupListeners();


        propostes = PropostaCarUtilities.getAvaiablePropostesCar();


        // With no available proposals nothing is loaded and both arrows stay invisible.
        if(propostes.size() > 0)
        {
            PropostaCar propostaFotos = getPropostaSeleccionada();

            String path = getFotoPath(propostaFotos.getId());

            File directory = new File(path);

            //Validació
            if(directory.exists() && directory.isDirectory())
            {
                // listFiles gives no guaranteed order and may return null, which is counted as
                // zero photos.
                fotos = directory.listFiles();
                numFotos = fotos != null ? fotos.length : 0;

                if(numFotos > 0)
                {
                    setCurrentFoto(numCurrentFoto);

                    // Arrow listeners are attached only with two or more photos; the left arrow
                    // stays invisible until the first right click.
                    if(numFotos > 1)
                    {
                        rightArrowButton.setVisibility(View.VISIBLE);

                        rightArrowButton.setOnClickListener( view -> {

                            // Passes the current index and the last valid one; with 3 photos
                            // maxPosicio is 2, so a click at index 2 changes nothing.
                            gestioRightClick(numCurrentFoto, fotos.length - 1);
                        });

                        leftArrowButton.setOnClickListener(view -> { gestioLeftClick(numCurrentFoto); });
                    }
                }
            }
        }

        return rootView;
    }


    @Override
    public void onStart()
    {
        try
        {
            super.onStart();

        }catch(Exception e)
        {
            Log.e("MAP", "onStart() " + e.getMessage().toString());
        }

    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    private void setupListeners()
    {

        // ZoomActivity gets the image from the path setCurrentFoto stored in PropostaCarSingleton,
        // not from the Intent.
        centerButton.setOnClickListener(view -> {

            startActivity(new Intent(getActivity(), ZoomActivity.class));

        });
    }


    private void initializeArrows()
    {

        // Both arrows start invisible; onCreateView reveals the right one only when at least two
        // photos exist.
        leftArrowButton.setVisibility(View.INVISIBLE);
        rightArrowButton.setVisibility(View.INVISIBLE);
        leftArrowButton.setAlpha(ALFA);
        rightArrowButton.setAlpha(ALFA);

    }




    private void bindLayoutElements()
    {
        imgPropostaCar = rootView.findViewById(R.id.imgPropostaCar);

        leftArrowButton =  rootView.findViewById(R.id.propostaCarGalleryLeftArrow);
        rightArrowButton =  rootView.findViewById(R.id.propostaCarGalleryRightArrow);
        centerButton = rootView.findViewById(R.id.propostaCarGalleryButton);

    }

    //ARROWS
    private void gestioRightClick(int posicio, int maxPosicio)
    {

        // With 3 photos: a click at index 0 moves to 1 and shows the left arrow while keeping the
        // right one; a click at 1 moves to 2 and hides the right arrow.
        if(posicio < maxPosicio)
        {
            posicio++;
            setCurrentFoto(posicio);
            mostrarLeftArrow(true);
            mostrarRightArrow(posicio < maxPosicio);
        }

        // Written back even when the index did not change, so the field always matches what is on
        // screen.
        this.numCurrentFoto = posicio;

    }

    private void gestioLeftClick(int posicio)
    {

        // Mirrors gestioRightClick: stepping back to 0 hides the left arrow, and any step back
        // shows the right one again.
        if(posicio > 0)
        {
            posicio--;
            setCurrentFoto(posicio);
            mostrarRightArrow(true);
            mostrarLeftArrow(posicio > 0);
        }

        this.numCurrentFoto = posicio;
    }

    private void mostrarRightArrow(boolean estat)
    {
        // Hidden arrows use GONE, unlike the INVISIBLE used at start-up, so they also stop taking
        // layout space.
        int data = estat ? View.VISIBLE : View.GONE;

        rightArrowButton.setVisibility(data);
    }

    private void mostrarLeftArrow(boolean estat)
    {
        int data = estat ? View.VISIBLE : View.GONE;
        leftArrowButton.setVisibility(data);
    }


    //UTILITIES
    private String getFotoPath(String idProposta)
    {
        // The session's base folder is joined directly to the id with a trailing slash, so the
        // base path has to end in a separator.
        return SessionSingleton.getInstance().getSession().getFotosPropostaCarPath() + idProposta + "/";
    }

    private PropostaCar getPropostaSeleccionada()
    {
        PropostaCar propostaSeleccionada = PropostaCarSingleton.getInstance().getPropostaSeleccionada();
        // Falls back to the first available proposal when none is selected; onCreateView calls
        // this only when the list is non-empty.
        return propostaSeleccionada == null ? propostes.get(0) : propostaSeleccionada;
    }

    private void setCurrentFoto(int position)
    {
        // decodeFile returns null for a file that is not a decodable image, which leaves the
        // ImageView empty; the path is stored for ZoomActivity either way.
        Bitmap bitmap = BitmapFactory.decodeFile(fotos[position].getAbsolutePath());
        PropostaCarSingleton.getInstance().setFotoActual(fotos[position].getAbsolutePath());
        imgPropostaCar.setImageBitmap(bitmap);
    }


}
