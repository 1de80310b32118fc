package com.android.SOM_PDA;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.SessionSingleton;
import com.SingletonDenuncia;
import com.android.SOM_PDA.adapters.ImageAdapter;
import com.android.SOM_PDA.beans.MediaFile;
import com.android.SOM_PDA.beans.MediaFileType;
import com.android.SOM_PDA.videoCapture.activity.PlayVideoActivity;
import com.android.SOM_PDA.videoCapture.fragment.CaptureFragment;
import com.beans.Session;
import com.constants.ConstIMG;
import com.utilities.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Photos (and videos) of a ticket: a grid of the files of the ticket in the temporary folder,
 * the camera to add more and, when the institution records video, the video capture.
 * Photos are named prefix + institution code + ticket number + "_" + HHmmss + ".jpg" (prefix
 * GRUA_IMG_ for tow tickets, IMG_ otherwise), scaled down and stamped with the date.
 * Extras: "SOURCE" 10 opens the camera at once and returns after the photo, 20 (or none, as the
 * "fotos" tab) shows the grid; "butlleti" the ticket (default: the ticket being made);
 * "addfotos" photos for a ticket already saved, which go to the transfer folder to be sent.
 * The result carries "NPHOTOS", the number of photos of the ticket.
 */
public class FotosZB extends Activity {

    private static final String TAG = "FotosZB";

    private static final int SOURCE_CAMERA = 10;
    private static final int REQUEST_CAMERA = 10;
    private static final String TAG_CAPTURE = "capture";
    private static final String STATE_CAMERA_URI = "cameraUri";

    private GridView gallery;
    private TextView tvNumFotos;
    private ImageButton btnVideo;
    private FrameLayout flCapture;
    private ArrayList<MediaFile> images = new ArrayList<MediaFile>();

    private int source = 0;
    private String extraButlleti = "";
    private boolean addfotos = false;
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fotos_zb);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            source = extras.getInt("SOURCE", 0);
            if (!TextUtils.isEmpty(extras.getString("butlleti")))
                extraButlleti = extras.getString("butlleti");
            addfotos = !TextUtils.isEmpty(extras.getString("addfotos"));
        }

        gallery = (GridView) findViewById(R.id.gv_fotos);
        tvNumFotos = (TextView) findViewById(R.id.tv_fotos_nfotos);
        btnVideo = (ImageButton) findViewById(R.id.btn_fotos_video);
        flCapture = (FrameLayout) findViewById(R.id.fl_fotos_capture);
        ImageButton btnCamara = (ImageButton) findViewById(R.id.btn_fotos_camara);

        btnCamara.setOnClickListener(v -> ferFoto());

        // Video only where the institution records it, and not for photos added afterwards.
        if (!addfotos && IniciBBDD.institucio != null && IniciBBDD.institucio.isVideoGrab()) {
            btnVideo.setVisibility(View.VISIBLE);
            btnVideo.setOnClickListener(v -> canviarCaptura());
        }

        setListEvents();

        if (savedInstanceState != null) {
            String uri = savedInstanceState.getString(STATE_CAMERA_URI);
            if (uri != null)
                cameraUri = Uri.parse(uri);
        } else if (source == SOURCE_CAMERA) {
            ferFoto();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraUri != null)
            outState.putString(STATE_CAMERA_URI, cameraUri.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadImages();
    }

    @Override
    public void onBackPressed() {
        if (flCapture.getVisibility() == View.VISIBLE) {
            canviarCaptura();
            return;
        }
        setResult(RESULT_OK, resultat());
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_viewer_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.iv_menu_photo:
                ferFoto();
                return true;
            case R.id.iv_menu_delete:
                eliminarSeleccionades();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private Intent resultat() {
        Intent data = new Intent();
        data.putExtra("NPHOTOS", comptarFotos());
        return data;
    }

    private void tornar() {
        setResult(RESULT_OK, resultat());
        finish();
    }

    // ---- ticket and folders ----

    private String getButlleti() {
        if (!TextUtils.isEmpty(extraButlleti))
            return extraButlleti;
        String butlleti = SingletonDenuncia.getInstance().getDenuncia().getButlleti();
        return butlleti == null ? "" : butlleti;
    }

    private Session getSession() {
        return SessionSingleton.getInstance().getSession();
    }

    /**
     * Folder listed by the grid: the temporary folder, or the transfer folder for photos added to
     * a saved ticket.
     */
    private String getCarpeta() {
        if (addfotos)
            return getSession().getArrelApp_transf();
        return Session.getArrelApp_temp();
    }

    private String prefix() {
        return "G".equals(NovaDenTab.TipusButlleti) ? ConstIMG.JPEG_FILE_PREFIX_GRUA : ConstIMG.JPEG_FILE_PREFIX;
    }

    private String imgFileName() {
        String timestamp = new SimpleDateFormat("HHmmss").format(new Date());
        String codInstit = IniciBBDD.institucio.getCodInstit();
        return prefix() + codInstit + getButlleti() + "_" + timestamp + ConstIMG.JPG_FILE_SUFFIX;
    }

    private static boolean esFoto(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(ConstIMG.JPG_FILE_SUFFIX) || lower.endsWith(ConstIMG.JPEG_FILE_SUFFIX)
                || lower.endsWith(ConstIMG.PNG_FILE_SUFFIX);
    }

    /**
     * Photos of the ticket: file names holding the ticket number and "IMG_", as the place tab and
     * the preview count them.
     */
    private int comptarFotos() {
        int cont = 0;
        File[] files = new File(getCarpeta()).listFiles();
        if (files == null)
            return 0;
        String butlleti = getButlleti();
        for (File file : files) {
            String name = file.getName();
            if (name.contains(butlleti) && name.contains("IMG_") && esFoto(name))
                cont++;
        }
        return cont;
    }

    private void loadImages() {
        images = new ArrayList<MediaFile>();
        File[] files = new File(getCarpeta()).listFiles();
        String butlleti = getButlleti();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (file.length() == 0 || !name.contains(butlleti))
                    continue;
                if (name.contains("IMG_") && esFoto(name)) {
                    MediaFile mediaFile = new MediaFile(file.toString());
                    mediaFile.Size = String.valueOf(file.length() / 1024);
                    mediaFile.Duration = "0";
                    images.add(mediaFile);
                } else if (name.toLowerCase().endsWith(".mp4")) {
                    MediaFile mediaFile = new MediaFile(file.toString());
                    mediaFile.Type = MediaFileType.VIDEO;
                    mediaFile.Size = String.valueOf(file.length() / 1024);
                    mediaFile.Duration = Utilities.getMp4DurationByFile(this, file);
                    images.add(mediaFile);
                }
            }
        }
        gallery.setAdapter(new ImageAdapter(this, images));
        tvNumFotos.setText(getString(R.string.lloc_fotos) + " " + comptarFotos());
    }

    private void setListEvents() {
        gallery.setOnItemClickListener((parent, view, position, id) -> {
            if (position >= images.size())
                return;
            MediaFile mediaFile = images.get(position);
            Intent intent;
            if (mediaFile.Type == MediaFileType.VIDEO)
                intent = new Intent(this, PlayVideoActivity.class);
            else
                intent = new Intent(this, FullImageActivity.class);
            intent.putExtra("imageName", mediaFile.Name);
            startActivity(intent);
        });

        // A long press starts the selection; the action bar then offers to delete the selected
        // files.
        gallery.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                int n = gallery.getCheckedItemCount();
                mode.setTitle(n == 1 ? "1 " + getString(R.string.imatge_seleccionada)
                        : n + " " + getString(R.string.imatges_seleccionades));
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.add(Menu.NONE, R.id.iv_menu_delete, Menu.NONE, "Eliminar")
                        .setIcon(android.R.drawable.ic_menu_delete)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item.getItemId() == R.id.iv_menu_delete) {
                    eliminarSeleccionades();
                    mode.finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    private void eliminarSeleccionades() {
        SparseBooleanArray checked = gallery.getCheckedItemPositions();
        int numDeleted = 0;
        if (checked != null) {
            for (int i = 0; i < images.size(); i++) {
                if (checked.get(i)) {
                    Utilities.deleteFile(new File(images.get(i).Name));
                    numDeleted++;
                }
            }
        }
        gallery.clearChoices();
        loadImages();
        if (numDeleted > 0) {
            Toast.makeText(this, numDeleted == 1 ? "1 " + getString(R.string.imatge_eliminada)
                    : numDeleted + " " + getString(R.string.imatges_eliminades), Toast.LENGTH_LONG).show();
        } else if (!images.isEmpty()) {
            Toast.makeText(this, getString(R.string.seleccioni_imatges), Toast.LENGTH_LONG).show();
        }
    }

    // ---- photo ----

    /**
     * Opens the camera app. The photo is written to a new media-store entry, copied into the
     * folder of the ticket when it comes back and the entry removed; without an entry, the photo
     * the camera returns in the result is used.
     */
    private void ferFoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraUri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, imgFileName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Log.e(TAG, "ferFoto: " + e.getMessage());
        }
        if (cameraUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            esborrarEntradaCamera();
            Toast.makeText(this, "No camera app was found.", Toast.LENGTH_SHORT).show();
            if (source == SOURCE_CAMERA)
                tornar();
        }
    }

    private void esborrarEntradaCamera() {
        if (cameraUri != null) {
            try {
                getContentResolver().delete(cameraUri, null, null);
            } catch (Exception e) {
                Log.e(TAG, "esborrarEntradaCamera: " + e.getMessage());
            }
            cameraUri = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA)
            return;
        if (resultCode == RESULT_OK)
            desarFoto(data);
        esborrarEntradaCamera();
        if (source == SOURCE_CAMERA) {
            tornar();
            return;
        }
        loadImages();
    }

    private void desarFoto(Intent data) {
        Session session = getSession();
        String nom = imgFileName();
        String temp = Session.getArrelApp_temp();
        File foto = new File(temp, nom);
        try {
            new File(temp).mkdirs();
            if (cameraUri != null) {
                Utilities.copyFile(cameraUri, temp, nom, this);
            } else if (data != null && data.getData() != null) {
                Utilities.copyFile(data.getData(), temp, nom, this);
            } else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                FileOutputStream out = new FileOutputStream(foto);
                bitmap.compress(Bitmap.CompressFormat.JPEG, ConstIMG.ImatgesFactorComprJPG, out);
                out.close();
            }
            if (!foto.exists() || foto.length() == 0) {
                foto.delete();
                return;
            }
            Utilities.decodeFile(foto, true, session);
            if (addfotos) {
                File transf = new File(session.getArrelApp_transf());
                transf.mkdirs();
                foto.renameTo(new File(transf, nom));
            }
        } catch (Exception e) {
            Log.e(TAG, "desarFoto: " + e.getMessage());
            if (session != null)
                Utilities.escriureLog("FotosZB desarFoto: " + e.getMessage(), session);
        }
    }

    // ---- video ----

    /**
     * Shows or hides the video capture. Hiding it removes the fragment, which stops a recording
     * in progress, and the grid then lists the new video.
     */
    private void canviarCaptura() {
        FragmentManager fm = getFragmentManager();
        Fragment capture = fm.findFragmentByTag(TAG_CAPTURE);
        if (capture == null) {
            flCapture.setVisibility(View.VISIBLE);
            gallery.setVisibility(View.GONE);
            fm.beginTransaction().add(R.id.fl_fotos_capture, new CaptureFragment(), TAG_CAPTURE).commit();
        } else {
            fm.beginTransaction().remove(capture).commit();
            fm.executePendingTransactions();
            flCapture.setVisibility(View.GONE);
            gallery.setVisibility(View.VISIBLE);
            loadImages();
        }
    }
}
