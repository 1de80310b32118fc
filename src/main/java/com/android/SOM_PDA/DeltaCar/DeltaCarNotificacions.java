package com.android.SOM_PDA.DeltaCar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SessionSingleton;
import com.UtlGravBut;
import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.R;
import com.beans.TascaDeltaCar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * DeltaCar tab of NovaDenTab ("radar"): today's DeltaCar tasks not deleted, in a TasquesList, and
 * below them the gallery, map or cancel fragment of the selected task in fragmentDeltaCar. The
 * selected task (SingletonTasquesDeltaCar.getTascaSelectedItem) and its photos in the selected
 * images folder are what the blue-zone search tab takes to report the vehicle.
 */
public class DeltaCarNotificacions extends FragmentActivity implements MapFragmentDeltaCar.CallbackFragment {

    private ListView lvTasques;
    private TasquesList adapter;
    /**
     * The rows shown: the adapter is built on this same list, so a row position indexes it.
     */
    private List<TascaDeltaCar> ltasques = new ArrayList<>();
    private GaleryFragmentDeltaCar galeryFragment;
    private MapFragmentDeltaCar mapFragment;
    private SpinnerFragmentCancelar cancelFragment;
    /**
     * Codi of the task whose cancel screen is open; null when none is.
     */
    private String codiTascaCancelant = null;
    private BroadcastReceiver tasquesReceiver;
    private Handler handler;
    private UtlGravBut gb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delta_car_notificacions);

        lvTasques = findViewById(R.id.lvTasquesDeltaCar);
        handler = new Handler();

        carregarTasques();

        // The task shown first is the selected one when it is still in the list, else the newest.
        if (ltasques.size() > 0) {
            int pos = adapter.getPos();
            SingletonTasquesDeltaCar.getInstance().setTascaMostraFotos(ltasques.get(pos));
            copyFotosFromPathToSelectedImages(ltasques.get(pos));
            changeFragmentToGalery();
        }

        // NovesTasquesDeltaCarService adds the tasks it receives to the singleton on this same
        // broadcast. The list is rebuilt once every receiver has run, so the new tasks are there.
        tasquesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        actualitzarTasques();
                    }
                });
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(tasquesReceiver, new IntentFilter("tascs"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Other screens may have deleted tasks (a reported task is deleted by the preview).
        actualitzarTasques();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tasquesReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(tasquesReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Rebuilds the rows from today's tasks whose isDeleted is "0", keeping the selected task
     * highlighted when it is still there.
     */
    private void carregarTasques() {
        ltasques = new ArrayList<>();
        for (TascaDeltaCar tasca : SingletonTasquesDeltaCar.getInstance().getTasquesDeltaCar()) {
            if ("0".equals(tasca.getIsDeleted()))
                ltasques.add(tasca);
        }

        int pos = 0;
        TascaDeltaCar selected = SingletonTasquesDeltaCar.getInstance().getTascaSelectedItem();
        if (selected != null && getPositionByCode(selected.getCodi()) >= 0)
            pos = getPositionByCode(selected.getCodi());

        adapter = new TasquesList(this, ltasques, pos);
        lvTasques.setAdapter(adapter);
    }

    /**
     * Reloads the rows. When the list was empty and tasks arrive, the first one is shown; when the
     * task being cancelled or the one shown is gone, the selected row is shown in the gallery.
     */
    private void actualitzarTasques() {
        boolean wasEmpty = ltasques.isEmpty();
        String codiMostrat = wasEmpty ? null : ltasques.get(adapter.getPos()).getCodi();
        carregarTasques();
        if (ltasques.isEmpty()) {
            cleanAllFragments();
        } else if (wasEmpty) {
            setArrayAPositionByCode(ltasques.get(adapter.getPos()).getCodi());
        } else if (codiTascaCancelant != null && getPositionByCode(codiTascaCancelant) < 0) {
            codiTascaCancelant = null;
            setArrayAPositionByCode(ltasques.get(adapter.getPos()).getCodi());
        } else if (codiTascaCancelant == null && getPositionByCode(codiMostrat) < 0) {
            setArrayAPositionByCode(ltasques.get(adapter.getPos()).getCodi());
        }
    }

    private int getPositionByCode(String codi) {
        for (int i = 0; i < ltasques.size(); i++) {
            if (ltasques.get(i).getCodi().equals(codi))
                return i;
        }
        return -1;
    }

    private int getPositionByMatricula(String matricula) {
        for (int i = 0; i < ltasques.size(); i++) {
            if (ltasques.get(i).getMatricula().equals(matricula))
                return i;
        }
        return -1;
    }

    /**
     * The tasks shown, for the map markers.
     */
    public List<TascaDeltaCar> getLtasques() {
        return ltasques;
    }

    /**
     * Called by the map when a marker is tapped: the row of that plate comes into view.
     */
    @Override
    public void onMarkerSelected(String matricula) {
        int pos = getPositionByMatricula(matricula);
        if (pos >= 0)
            lvTasques.setSelection(pos);
    }

    /**
     * Makes the task with this plate the selected one, with its photos ready in the selected
     * images folder, and marks it on the map.
     */
    public void setSelectedByMatricula(String matricula) {
        int pos = getPositionByMatricula(matricula);
        if (pos < 0)
            return;
        TascaDeltaCar tasca = ltasques.get(pos);
        updateTaskAsReaded(tasca.getCodi());
        SingletonTasquesDeltaCar.getInstance().setReadedTask(tasca.getCodi());
        SingletonTasquesDeltaCar.getInstance().setTascaMostraFotos(tasca);
        SingletonTasquesDeltaCar.getInstance().setTascaDeltaCarMapa(tasca);
        copyFotosFromPathToSelectedImages(tasca);
        notifyAdapter(pos);
    }

    /**
     * Stores the read flag of the task in gravbut.
     */
    public void updateTaskAsReaded(String codi) {
        getUtlGravBut().readTasquesDc(codi);
    }

    /**
     * Fills the selected images folder with the task's photos, which the blue-zone search copies
     * to the report.
     */
    public void copyFotosFromPathToSelectedImages(TascaDeltaCar tasca) {
        try {
            new FileUtilsDeltaCar(this).copyFotosFromPathToSelectedImages(tasca);
        } catch (JSONException e) {
            Log.e("DeltaCarNotificacions", "copyFotosFromPathToSelectedImages: " + e.getMessage());
        }
    }

    /**
     * Shows the photos of SingletonTasquesDeltaCar.getTascaMostraFotos.
     */
    public void changeFragmentToGalery() {
        codiTascaCancelant = null;
        cleanAllFragments();
        galeryFragment = new GaleryFragmentDeltaCar();
        replaceFragment(galeryFragment);
    }

    /**
     * Shows every task on the map, centred on SingletonTasquesDeltaCar.getTascaMostraMapa.
     */
    public void changeFragmentToMapa() {
        codiTascaCancelant = null;
        cleanAllFragments();
        mapFragment = new MapFragmentDeltaCar();
        replaceFragment(mapFragment);
    }

    /**
     * Shows the cancel screen of SingletonTasquesDeltaCar.getTascaToCancel.
     */
    public void changeFragmentToCancel() {
        cleanAllFragments();
        cancelFragment = new SpinnerFragmentCancelar();
        replaceFragment(cancelFragment);
    }

    private void replaceFragment(Fragment fragment) {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragmentDeltaCar, fragment);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            Log.e("DeltaCarNotificacions", "replaceFragment: " + e.getMessage());
        }
    }

    private void cleanAllFragments() {
        cleanFragment(galeryFragment);
        cleanFragment(mapFragment);
        cleanFragment(cancelFragment);
        galeryFragment = null;
        mapFragment = null;
        cancelFragment = null;
    }

    private void cleanFragment(Fragment fragment) {
        if (fragment != null) {
            try {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            } catch (Exception e) {
                Log.e("DeltaCarNotificacions", "cleanFragment: " + e.getMessage());
            }
        }
    }

    /**
     * Highlights the row at position, which becomes the only selected task, and redraws the list.
     */
    public void notifyAdapter(int position) {
        if (adapter == null)
            return;
        if (position >= 0 && position < ltasques.size()) {
            SingletonTasquesDeltaCar.getInstance().selectedTasc(ltasques.get(position).getCodi());
            adapter.setPos(position);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The row's cancel button was pressed for this task: its cancel screen opens next. Nothing is
     * deleted until the cancellation is confirmed (deleteTaskFromViewLista).
     */
    public void setDeletedTask(String codi) {
        codiTascaCancelant = codi;
    }

    /**
     * The cancellation was confirmed: the task is marked deleted in the singleton and in gravbut,
     * and its row leaves the list.
     */
    public void deleteTaskFromViewLista(String codi) {
        SingletonTasquesDeltaCar.getInstance().deleteTask(codi);
        getUtlGravBut().deleteTasquesDc(codi);
        codiTascaCancelant = null;
        carregarTasques();
    }

    /**
     * Selects the row of this task and shows its photos. With no such row left, the task and photo
     * selection is cleared and no fragment is shown.
     */
    public void setArrayAPositionByCode(String codi) {
        int pos = getPositionByCode(codi);
        if (pos < 0) {
            SingletonTasquesDeltaCar.getInstance().setTascaMostraFotos(null);
            cleanAllFragments();
            adapter.notifyDataSetChanged();
            return;
        }
        TascaDeltaCar tasca = ltasques.get(pos);
        SingletonTasquesDeltaCar.getInstance().setTascaMostraFotos(tasca);
        copyFotosFromPathToSelectedImages(tasca);
        notifyAdapter(pos);
        lvTasques.setSelection(pos);
        changeFragmentToGalery();
    }

    /**
     * The shared gravbut helper while its database is open, else a new one.
     */
    private UtlGravBut getUtlGravBut() {
        if (IniciBBDD.gb != null && UtlGravBut.db_gravbut != null && UtlGravBut.db_gravbut.isOpen())
            return IniciBBDD.gb;
        if (gb == null || UtlGravBut.db_gravbut == null || !UtlGravBut.db_gravbut.isOpen())
            gb = new UtlGravBut(this, SessionSingleton.getInstance().getSession());
        return gb;
    }
}
