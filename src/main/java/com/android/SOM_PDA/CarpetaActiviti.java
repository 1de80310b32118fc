/*
 * Lets the user switch the terminal's working data folder to another institution's copy, or start
 * a new one, and then restarts the app through the separate auto-upgrade package. onCreate
 * resolves the storage root from the session, adds a create button and fills the list with Carpeta
 * entries found under that root. Both actions first rename the active SOMINTEC folder to a name
 * built from the terminal's CODINSTIT and IDTERMINAL parameters. Only when that rename succeeds do
 * they tear down state and call startAutoUpgrade, which closes every activity of the app.
 */
package com.android.SOM_PDA;

import android.app.AlarmManager;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.SessionSingleton;
import com.UtlButlleti;
import com.android.SOM_PDA.adapters.CustomCarpetaListAdapter;
import com.beans.Carpeta;
import com.utilities.Utilities;

import java.io.File;
import java.util.List;

public class CarpetaActiviti extends ListActivity {

    private CustomCarpetaListAdapter adapter;

    private RelativeLayout ll_list_dop;

    public Button btnCreateNew;

    private File fileRoot;

    private List<Carpeta> carpetas;


    private String TAG = "CarpetaActivity";

    public static String NomPackageAutoUpgrade = "com.software.SOM.autoupgrade";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.inf_list_carpeta);

        // Every folder path below is built from this root, so it must be set before the button
        // handler or a list click can run.
        fileRoot = new File(IniciBBDD.session.getArrelStorage());

        addButtonCreateNewInstitucio();
        addClickEvents();
        initAdapter();
    }



    private void initAdapter() {
        try {
            SessionSingleton session = SessionSingleton.getInstance();
            // Without a session the folder scan is skipped and carpetas is not assigned here.
            if(session.hasSession())
                carpetas = Utilities.walkPaths(fileRoot, "terminal", getApplicationContext(), session.getSession());

            /* Create default adapter */
            setListAdapter(new CustomCarpetaListAdapter(CarpetaActiviti.this, carpetas));
        }catch(Exception e){
            Log.e(TAG, "initAdapter: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }



    private void addButtonCreateNewInstitucio() {
        ll_list_dop = findViewById(R.id.ll_list_dop);

        btnCreateNew = new Button(this);
        btnCreateNew.setText("CREAR NOVA");
        btnCreateNew.setTextSize(22f);
        ll_list_dop.addView(btnCreateNew, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        btnCreateNew.setGravity(Gravity.CENTER);
    }



    private void addClickEvents() {
        // Creating a new folder renames SOMINTEC with no target folder. Once the rename succeeds,
        // the SOMINTEC directory is deleted and the app restarts; a failed delete is only logged
        // and the restart still happens.
        btnCreateNew.setOnClickListener(v -> {
            File fileInstitucion = new File(fileRoot + "/SOMINTEC");
            if (renameFolders(fileInstitucion, null)) {
                try {
                    Utilities.deleteDirectory(fileInstitucion);
                }catch (Exception e){
                    Log.e(TAG, "renameCarpetas: " + e.getLocalizedMessage() );
                }
                startAutoUpgrade();
            }

        });
    }

    /**
     * Returns false without calling Utilities.renameCarpetas when no session exists, so both
     * callers then skip every step that follows a successful rename.
     */
    private boolean renameFolders(File file, File carpeta){
        boolean r = false;
        SessionSingleton session = SessionSingleton.getInstance();
        if (session.hasSession()) {
            r = Utilities.renameCarpetas(file, carpeta, getName(session)); //rename to selected Institucion
        }

        return r;
    }



    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        File fileInstitucion = new File(fileRoot + "/SOMINTEC");


        SessionSingleton session = SessionSingleton.getInstance();

        // The chosen folder is passed to Utilities.renameCarpetas along with the terminal name. On
        // success, the steps below run in order: reopen UtlButlleti for the session, remove the
        // chosen entry, set the TEST parameter to 1, stop services and clear the institution
        // singleton, then restart.
        if (renameFolders(fileInstitucion, carpetas.get(position).getFile())){

            // Any previous UtlButlleti is closed before a new one is created with the current
            // session.
            UtlButlleti.closeIfOpened();
            new UtlButlleti(this, session.getSession());

            // File.delete returns false rather than throwing when the entry cannot be removed, and
            // the result is ignored, so the switch continues either way.
            carpetas.get(position).getFile().delete();

            try {
                UtlButlleti.updateInstparamCamp("TEST", "1", "int", IniciBBDD.institucio);
            }catch (Exception e){
                e.printStackTrace();
            }


            stopSevices();

            SingletonInstitucion institucion = SingletonInstitucion.getInstance();
            institucion.resetInstitucion();

            startAutoUpgrade();

        } else {
            // On a failed rename nothing is stopped or reset; only this toast is shown.
            Toast.makeText(this, "No se ha podido renombrar", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Joins Carpeta.getInst of the CODINSTIT parameter and the IDTERMINAL parameter with an
     * underscore; for example, if getInst returns ABC and IDTERMINAL is 12, the name is ABC_12.
     */
    private String getName(SessionSingleton session){
        return Carpeta.getInst(Utilities.GetParametreTerminal("CODINSTIT",
                                                                session.getSession())) + "_" + Utilities.GetParametreTerminal("IDTERMINAL",
                                                                                                                                session.getSession());
    }

    private void stopSevices(){
        Utilities.sendBroadCastStopServices(getApplicationContext());
    }

    private void startAutoUpgrade(){


        PackageManager pm = getPackageManager();
        // Null when the auto-upgrade package is not installed or has no launcher entry.
        Intent intent = pm.getLaunchIntentForPackage(NomPackageAutoUpgrade);

        if (intent != null) {
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code;
            // FLAG_IMMUTABLE supplies the mutability flag that Android 12 and later require.
            PendingIntent mPendingIntent = PendingIntent.getActivity(this, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Scheduled 100 ms ahead by wall clock, leaving time for finishAffinity below to close
            // this app's activities.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        } else {
            Log.e(TAG, "startAutoUpgrade: no launch intent for " + NomPackageAutoUpgrade);
        }

        // Runs even when no launch intent was found, so the app closes in both cases.
        finishAffinity(); // finish all activities of the app.
    }



    public void setAdapter(CustomCarpetaListAdapter adapter) {
        this.adapter = adapter;
    }


}
