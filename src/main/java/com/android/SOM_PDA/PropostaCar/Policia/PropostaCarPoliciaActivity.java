package com.android.SOM_PDA.PropostaCar.Policia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.UtlGravBut;
import com.android.SOM_PDA.Constants.ConstMENU;
import com.android.SOM_PDA.NovaDenTab;
import com.android.SOM_PDA.PropostaCar.CommonFragments.DesestimarFragment;
import com.android.SOM_PDA.PropostaCar.CommonFragments.GalleryFragment;
import com.android.SOM_PDA.PropostaCar.CommonFragments.MapFragment;
import com.android.SOM_PDA.PropostaCar.Enums.FuncioFragment;
import com.android.SOM_PDA.PropostaCar.PropostaCarService;
import com.android.SOM_PDA.PropostaCar.PropostaCarSingleton;
import com.android.SOM_PDA.PropostaCar.Utilities.FileUtilities;
import com.android.SOM_PDA.PropostaCar.Utilities.PropostaCarUtilities;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonWsRespostes;
import com.android.SOM_PDA.log.LogLevel;
import com.android.SOM_PDA.log.LogService;
import com.android.SOM_PDA.log.LogType;
import com.beans.PropostaCar.PropostaCar;
import com.beans.PropostaCar.TipoPropostaCar;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the available propostes as groups in an ExpandableListView. It swaps the gallery, map or
 * dismiss fragment into fragmentPropostaCarPolicia, and it reloads the list on a timer and
 * whenever PropostaCarService reports new data.
 */
public class PropostaCarPoliciaActivity extends AppCompatActivity {
    /**
     * Static because run() re-posts whatever this field holds at that moment, so assigning it
     * again changes which Runnable keeps the refresh cycle going.
     */
    public static Runnable runnable;
    /**
     * The server response must equal this exactly, double quotes included; KO, by contrast, is
     * matched with contains, so any response holding KO counts as a failure.
     */
    public final String PROPOSTA_CAR_OK = "\"OK\"";
    public final String PROPOSTA_CAR_KO = "KO";
    List<PropostaCarPoliciaGroup> groups;
    /**
     * PropostaCarPoliciaGroup does not override equals or hashCode, so lookups only succeed with
     * the same instances that are stored in groups.
     */
    HashMap<PropostaCarPoliciaGroup, PropostaCarPoliciaDetail> listItemsGroup;
    PropostaCarPoliciaListViewAdapter adapter = null;
    ExpandableListView expandableListView;
    ArrayList<PropostaCar> propostes;
    boolean isSelected = false;
    /**
     * -1 means no group has been expanded yet.
     */
    int previousSelection = -1;
    int currentSelection = -1;
    PropostaCar selectedProposta;
    /**
     * Starts as GALLERY to match the fragment that onCreate loads.
     */
    FuncioFragment currentFuncio = FuncioFragment.GALLERY;
    public Handler handler = null;
    private Disposable observable;
    private Disposable wsRespostaDisposable, propostaCarServiceDisposable;
    //Fragmentos que usaremos en la actividad. El de la galería, el del mapa y el de desestimar
    private GalleryFragment galleryFragment;
    private MapFragment mapFragment;
    private DesestimarFragment desestimarFragment;
    /**
     * Cada proposta tendrá asociado una función para visualizar el cuerpo.
     * Disponemos de las funciones mostrar galería y mostrar mapa.
     */
    private HashMap<Integer, FuncioFragment> funcioPropostes;
    /*
    Variables usadas en el funcionamiento del refresco de la lista, para controlar cada cuanto tiempo se refresca.
     */
    private final int TIMER_REFRESH = 20000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proposta_car_policia);

        expandableListView = findViewById(R.id.elvPropostaCarList);
        // getDades must run first, because both the function map and the adapter are built from
        // groups.
        getDades();
        initializeFunctionsHashMap();
        setAdapter();
        changeFragmentToGallery();
        onPropostaClickListener();
        onGroupExpandListener();
        onGroupCollapseListener();

        //Si no volvemos de la opción denunciar, marcamos la primera proposta.
        Bundle b = getIntent().getExtras();
        // With no extras at all, the first row is also checked.
        if (!(b != null && b.getBoolean("propostaCarBack"))) {
            //Dejamos marcada la primera proposta, ya que no hay ninguna seleccionada actualmente
            expandableListView.setItemChecked(0, true);
        }

        // Created on the UI thread, so updateAdapter runs on the main looper.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                updateAdapter();
                // Reloads every TIMER_REFRESH ms, that is 20000 ms or 20 s.
                handler.postDelayed(PropostaCarPoliciaActivity.runnable, TIMER_REFRESH);
            }
        };

        // The first reload comes 1 s after creation, once setAdapter has built the adapter.
        handler.postDelayed(runnable, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Guasem el sistema reactiu, suscribint l'activitat a fer canvis quan el Singleton rebi una resposta del servidor!
        // Subscribed once for the activity's life (the dismiss answer may arrive while the confirm
        // dialog is on top); onDestroy disposes both.
        if (wsRespostaDisposable == null || wsRespostaDisposable.isDisposed())
            SingletonWsRespostes.wsRespostaObservablePropostaCar.subscribe(getWsRespostaObserver());
        // Both observers touch views, so these observables must emit on the main thread.
        if (propostaCarServiceDisposable == null || propostaCarServiceDisposable.isDisposed())
            PropostaCarService.propostaCarServiceObservable.subscribe(getPropostaCarServiceObserver());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (wsRespostaDisposable != null) wsRespostaDisposable.dispose();
        if (propostaCarServiceDisposable != null) propostaCarServiceDisposable.dispose();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // The back key finishes the activity after a 1500 ms pause; the key is
            // still passed to the superclass.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                handler.postDelayed(this::finish, 1500);
            }
            return super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            Log.e("PropostaCar", "onKeyDown() " + e.getMessage().toString());
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Método para limpiar todos los fragmentos creados hasta el momento.
     */
    public void cleanAllFragments() {
        // Fragments that were never created are null and are skipped by cleanFragment.
        cleanFragment(mapFragment);
        cleanFragment(galleryFragment);
        cleanFragment(desestimarFragment);
    }

    /**
     * Método para cargar el mapa de una proposta.
     */
    public void changeFragmentToMapa() {
        // Only the gallery is removed here; replace clears whatever else is in the container.
        cleanFragment(galleryFragment);
        try {
            mapFragment = new MapFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragmentPropostaCarPolicia, mapFragment);
            // Every swap adds one back-stack entry.
            ft.addToBackStack(null);
            ft.commit();
            // The adapter already exists after onCreate, so this only notifies the list.
            setAdapter();
        } catch (Exception e) {
            Log.e("PCPActivity", "changeFragmentToMapa: " + e.getMessage());
        }
    }

    /**
     * Método para cargar la galería de fotos de una proposta.
     */
    public void changeFragmentToGallery() {
        cleanAllFragments();
        try {
            galleryFragment = new GalleryFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragmentPropostaCarPolicia, galleryFragment);
            ft.addToBackStack(null);
            ft.commit();
            setAdapter();
        } catch (Exception e) {
            Log.e("PCPActivity", "changeFragmentToGallery: " + e.getMessage());
        }
    }

    /**
     * Método para cargar el fragmento para desestimar una proposta.
     */
    public void changeFragmentToDesestimar() {

        cleanAllFragments();
        try {
            desestimarFragment = new DesestimarFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragmentPropostaCarPolicia, desestimarFragment);
            ft.addToBackStack(null);
            ft.commit();
            setAdapter();
        } catch (Exception e) {
            Log.e("PCPActivity", "changeFragmentToDesestimar: " + e.getMessage());
        }
    }

    /**
     * Método para limpiar un fragmento.
     *
     * @param fragment el framento a limpiar.
     */
    public void cleanFragment(Fragment fragment) {
        // Transactions run in commit order, so this removal runs before a replace committed right
        // after it.
        if (fragment != null) {
            try {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(fragment).commit();
            } catch (Exception e) {
                Log.e("PCPActivity", "cleanFragment: " + e.getMessage());
            }
        }
    }

    /**
     * El método se usa para decir que acciones se aplicaran al pulsar cada bloque de info.
     * En resumen, dejaremos marcado el bloque, expandido y cargaremos su mapa o galería
     * respectivamente.
     */
    public void onPropostaClickListener() {
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view,
                                        int groupPos,
                                        long l) {
                //Proposta clickada
                PropostaCar propostaCar = PropostaCarUtilities.getPropostaById(groups.get(groupPos).getId(), propostes);
                // The denuncia screen reads the proposta chosen here from the singleton.
                PropostaCarSingleton.getInstance().setPropostaSeleccionada(propostaCar);

                FuncioFragment funcio = getFuncioFragment(groupPos);
                if (funcio == FuncioFragment.MAP) {
                    // A MAP function only changes the view when a map fragment already exists;
                    // otherwise only currentFuncio is updated.
                    if (mapFragment != null) {

                        //Solo cambiamos de fragmento si no estamos ya en el mapa.
                        if (currentFuncio != FuncioFragment.MAP)
                            changeFragmentToMapa();

                        //En el mapa todo ok, centramos el mapa a la propuesta seleccionada.
                        mapFragment.setCurrentMarcador(groups.get(groupPos).getMatricula());
                    }
                    currentFuncio = FuncioFragment.MAP;
                } else if (funcio == FuncioFragment.GALLERY) {
                    // The gallery is rebuilt on every click, even when it is already shown.
                    if (galleryFragment != null) {
                        changeFragmentToGallery();
                    }
                    currentFuncio = FuncioFragment.GALLERY;
                }

                expandableListView.setSelection(groupPos);
                expandableListView.setItemChecked(groupPos, true);
                //Si el grupo ya estaba expandido lo cerramos y desmarcamos la proposta.
                if (expandableListView.isGroupExpanded(groupPos)) {
                    expandableListView.collapseGroup(groupPos);
                    propostaCar.setSelected(false);
                } else {
                    propostaCar.setSelected(true);
                }
                isSelected = !isSelected;
                // Returning false keeps ExpandableListView's default group click handling.
                return false;
            }
        });
    }

    /**
     * Se ejecuta cuando hacemos click en la cabecera de algún bloque, para expandirlo.
     * Marcará toda la info como leida y hará los cambios automaticos.
     * Actualiza el fragmento actual automaticamente.
     */
    public void onGroupExpandListener() {
        expandableListView.setOnGroupExpandListener(groupPosition -> {
            // No dividers while a group is open; the collapse listener restores height 2.
            expandableListView.setDividerHeight(0);
            // readProposta rebuilds groups through updateAdapter before the collapse below.
            readProposta(groupPosition);

            // Keeps at most one group expanded by closing the one opened before.
            if (groupPosition != previousSelection) {
                expandableListView.collapseGroup(previousSelection);
            }

            //Es la proposta clickada / seleccionada actualment, le cambiem la funció, i tornem a pintar-ho tot.
            setAdapter();
            previousSelection = groupPosition;
        });
    }

    /**
     * Se ejecutará cuando cerremos un bloque.
     */
    private void onGroupCollapseListener() {
        expandableListView.setOnGroupCollapseListener(groupPosition -> expandableListView.setDividerHeight(2));
    }

    /**
     * Método que recibe la resuesta del servidor.
     *
     * @return Un observer de String, con la respuesta enviada por el servidor. Ok o ko y el mensaje.
     */
    private Observer<String> getWsRespostaObserver() {
        return new Observer<String>() {

            @Override
            public void onSubscribe(Disposable d) {
                wsRespostaDisposable = d;

            }

            @Override
            public void onNext(String mensaje) {

                // Any other message is ignored by this observer.
                if (mensaje.equals("setPropostaCarResponseDesestimada")) {

                    LogService.escriureLog(LogLevel.INFO, "Entra a desestimarResponse", LogType.PROPOSTES);
                    //Una vez el ws ha comprobado y cerrado la proposta, comprobamos si se ha podido cerrar o no.
                    if (SingletonWsRespostes.getInstance().getPropostaCarResponse().equals(PROPOSTA_CAR_OK)) {

                        // Read before the list is rebuilt, since the id is needed for the
                        // deletions and the next selection.
                        PropostaCar propostaCar = PropostaCarSingleton.getInstance().getPropostaSeleccionadaDesestimar();
                        ArrayList<PropostaCar> propostaCars = PropostaCarSingleton.getInstance().getPropostesCar();
                        // Removes the proposta from the singleton and reloads the list before its
                        // photos and database row are deleted.
                        deletePropostaCarFromList(propostaCar.getId());

                        // Deletes photos and the stored row for every entry equal to the dismissed
                        // proposta.
                        for (PropostaCar item : propostaCars) {
                            if (item.equals(PropostaCarSingleton.getInstance().getPropostaSeleccionadaDesestimar())) {
                                deleteProposta(item.getId());
                            }
                        }
                        FileUtilities.deleteTmpFotos();

                        //Guardamsos quin sera el item que sel·leccionarem despres de eliminar el que estavem desestimat
                        PropostaCarSingleton.getInstance().setNextPropostaAfterDeleting(propostaCar.getId());
                        changeFragmentToGallery();

                        //Reeseteamos la respuesta
                        SingletonWsRespostes.getInstance().setPropostaCarResponse("");

                        //Lanzamos aviso con toast del cierre correcto
                        Toast.makeText(getApplicationContext(), R.string.propostaCarDesestimatOK , Toast.LENGTH_SHORT).show();
                    } else if (SingletonWsRespostes.getInstance().getPropostaCarResponse().contains(PROPOSTA_CAR_KO)) {
                        //En caso de que el ws no haya podido cerrarlo correctamente
                        mostrarDialogError(SingletonWsRespostes.getInstance().getPropostaCarResponse());
                        // Cleared so a later message is not judged against this same KO response.
                        SingletonWsRespostes.getInstance().setPropostaCarResponse("");
                    }
                    // Runs after the reset, so after OK or KO it logs an empty response.
                    LogService.escriureLog(LogLevel.INFO, "Resposta wsSetDeltaCarTask: " + SingletonWsRespostes.getInstance().getPropostaCarResponse(), LogType.PROPOSTES);
                }
            }

            // Errors are dropped; under the Rx contract this observer receives nothing more after
            // onError.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
    }

    private Observer<String> getPropostaCarServiceObserver() {
        return new Observer<String>() {

            @Override
            public void onSubscribe(Disposable d) {
                propostaCarServiceDisposable = d;

            }

            @Override
            public void onNext(String s) {
                //Cuando el servicio avisa de nuevos datos, recargamos la lista
                if (s.equals("OK")) {
                    // Matches plain OK without quotes, unlike PROPOSTA_CAR_OK.
                    getDades();
                    setAdapter();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Método que nos prepara la información visible de cada bloque.
     * Miramos que las propuestas no esten desestimadas.
     */
    private void getDades() {
        // Fresh collections on every call; lists obtained earlier through getGroupList keep the
        // old data.
        this.groups = new ArrayList<PropostaCarPoliciaGroup>();
        this.listItemsGroup = new HashMap<PropostaCarPoliciaGroup, PropostaCarPoliciaDetail>();
        propostes = PropostaCarUtilities.getAvaiablePropostesCar();
        PropostaCarPoliciaGroup propostaCarPoliciaGroup;
        PropostaCarPoliciaDetail propostaCarPoliciaDetail;
        int i = 0;
        for (int cont = 0; cont < propostes.size(); cont++) {

            // getDeleted() must not be null here; only entries flagged "0" become groups.
            if (propostes.get(cont).getDeleted().equals("0")) {

                propostaCarPoliciaGroup = new PropostaCarPoliciaGroup(propostes.get(cont).getId(),
                        propostes.get(cont).getMatricula(),
                        propostes.get(cont).getFecha(),
                        propostes.get(cont).getNomCarrer(),
                        propostes.get(cont).isRead(),
                        propostes.get(cont).isSelected());

                propostaCarPoliciaDetail = new PropostaCarPoliciaDetail(propostes.get(cont).getPuntsInfraccio(),
                        propostes.get(cont).getDescInfraccio(),
                        propostes.get(cont).getImportInfraccio());

                groups.add(propostaCarPoliciaGroup);
                // i counts added groups only. With deleted flags 0, 1, 0, propostes 0 and 2 become
                // groups 0 and 1.
                listItemsGroup.put(groups.get(i), propostaCarPoliciaDetail);
                i++;
            }
        }
    }

    /**
     * Con el método se define la función para cada proposta.
     * Por defecto será poner la galería.
     */
    private void initializeFunctionsHashMap() {
        // One GALLERY entry per position at start; reloads do not resize this map, and
        // getFuncioFragment fills any gaps.
        this.funcioPropostes = new HashMap<Integer, FuncioFragment>();

        for (int cont = 0; cont < groups.size(); cont++) {
            this.funcioPropostes.put(cont, FuncioFragment.GALLERY);
        }
    }

    /**
     * Define el adaptador para el ListView o desplegable de propuestas.
     */
    private void setAdapter() {

        // The adapter is created once; later calls only notify it.
        if (adapter == null) {
            adapter = new PropostaCarPoliciaListViewAdapter(this, this.groups, listItemsGroup);
            expandableListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Actualiza la información del adaptador.
     */
    private void updateAdapter() {
        // The adapter must already exist; the timer's first run is 1 s after onCreate has set it.
        getDades();
        adapter.notifyDataSetChanged();
    }

    /**
     * Método que permite establecer una proposta como leida, cuando click.
     *
     * @param groupPosition la posición del grupo a marcar como leído.
     */
    private void readProposta(int groupPosition) {
        getGroupCorrectIndex(groupPosition);
        // The read flag is set on the group's proposta (the singleton's object) and persisted
        // through UtlGravBut; the list is then rebuilt so the group shows it.
        PropostaCar propostaLlegida = PropostaCarUtilities.getPropostaById(groups.get(groupPosition).getId(), propostes);
        propostaLlegida.setRead(true);
        //Ens assegurem que la llista de propostes car contingui la proposta car amb llegit = true
        UtlGravBut.updatePropostaCar(propostaLlegida);
        updateAdapter();
    }

    /**
     * Deja como seleccionado el item según la matricula.
     *
     * @param matricula la matricula a seleccionar.
     */
    public void setSelectedProposta(String matricula) {
        // Checks and expands every group with this plate and collapses the rest. If plates repeat,
        // the last match sets currentSelection. Each expand fires the expand listener, which marks
        // the proposta read.
        for (int cont = 0; cont < groups.size(); cont++) {
            String matriculaGrup = groups.get(cont).getMatricula();
            if (matriculaGrup.equals(matricula)) {
                expandableListView.setItemChecked(cont, true);
                expandableListView.expandGroup(cont);
                currentSelection = cont;
                selectedProposta = PropostaCarUtilities.getPropostaById(groups.get(cont).getId(), propostes);
            } else {
                expandableListView.setItemChecked(cont, false);
                expandableListView.collapseGroup(cont);
            }
        }
    }

    /**
     * Añade una nueva función a la proposta.
     *
     * @param posicionList la posición de la lista.
     * @param funcion      la función a añadir.
     */
    public void addFuncioProposta(int posicionList, FuncioFragment funcion) {
        // Keyed by list position, not by proposta id, so entries follow positions when the list
        // shifts.
        this.funcioPropostes.put(posicionList, funcion);
    }

    /**
     * Método para obtener la función actual de una proposta.
     *
     * @param posicionList El array es inicializado por (galeria). Cada vez que se pide un getter
     *                     se cuenta por posicion.
     * @return la función de la proposta, galería si no tenía ninguna.
     */
    public FuncioFragment getFuncioFragment(int posicionList) {
        FuncioFragment fragment = FuncioFragment.GALLERY;
        //Con el control de NULL tratamos el caso en que ya hayamos borrado items y la imagen que queremos a continuación no exista.
        if (funcioPropostes.get(posicionList) == null) {
            // The default is stored, so later calls for this position return the same function.
            this.funcioPropostes.put(posicionList, fragment);
        } else {
            fragment = this.funcioPropostes.get(posicionList);
        }
        return fragment;
    }

    /**
     * Método para eliminar una proposta cuando esta es desestimada.
     * Del adaptador que gestiona el ListView, tambien hará update de la lista para que se vea el
     * cambio.
     *
     * @param id El identificador de la proposta.
     */
    public void deletePropostaCarFromList(String id) {
        // Marked read before it is removed, then the list is rebuilt.
        PropostaCarSingleton.getInstance().readProposta(id);
        PropostaCarSingleton.getInstance().deleteProposta(id);
        getDades();
        setAdapter();
    }

    /**
     * Devuelve una lista con los grupos (titulos), que tiene cada una de las propuestas ya
     * procesado con el método getDades().
     *
     * @return La lista con los grupos.
     */
    public List<PropostaCarPoliciaGroup> getGroupList() {
        return this.groups;
    }

    /**
     * Devuelve un hash map con los items que contiene cada grupo.
     *
     * @return La lista de items que contiene cada grupo reflejendola en un hash map con los datos
     * de cada una.
     */
    public HashMap<PropostaCarPoliciaGroup, PropostaCarPoliciaDetail> getItemsGroupsList() {
        return this.listItemsGroup;
    }

    /**
     * Método que manda a la actividad de denunciar, enviando la información de la proposta car.
     * Si el tipo es POL, el origen será PROPOSTA_CAR_POLICIA; si no, PROPOSTA_CAR_ZB.
     */
    public void sendPropostaToDenunciaActivity() {
        Intent intent = new Intent(this, NovaDenTab.class);

        intent.putExtra("isPropostaCarDenuncia", true);
        // A proposta must already be selected in the singleton, which a group click does.
        if (PropostaCarSingleton.getInstance().getPropostaSeleccionada().getTipoProposta().equals(TipoPropostaCar.POL.value)) {
            intent.putExtra(NovaDenTab.SRC, ConstMENU.PROPOSTA_CAR_POLICIA);
        }else {
            intent.putExtra(NovaDenTab.SRC, ConstMENU.PROPOSTA_CAR_ZB);
        }
        startActivity(intent);
    }

    public void updateList() {
        // Safe to call before onCreate has built the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    //Getters & Setters

    /**
     * Método para obtener una lista con la función que será utilizada por cada proposta.
     *
     * @return el mapa de posición a función.
     */
    public HashMap<Integer, FuncioFragment> getFuncioPropostes() {
        // Returns the live map, so changes made by callers affect the activity.
        return funcioPropostes;
    }

    /**
     * Método para establecer la función de cada proposta en base a una lista.
     *
     * @param funcioPropostes el mapa de posición a función.
     */
    public void setFuncioPropostes(HashMap<Integer, FuncioFragment> funcioPropostes) {
        this.funcioPropostes = funcioPropostes;
    }

    public void setCurrentFuncio(FuncioFragment currentFuncio) {
        this.currentFuncio = currentFuncio;
    }

    public FuncioFragment getCurrentFuncio() {
        return currentFuncio;
    }

    /**
     * Método para eliminar una proposta.
     * Se eliminarán las fotos (si es que existen) y se borrará de la base de datos.
     *
     * @param id El identificado de la proposta.
     */
    public void deleteProposta(String id) {
        // Photos are removed first, then the stored row.
        FileUtilities.deleteFotos(id);
        UtlGravBut.deletePropostaCar(id);

    }

    private int getGroupCorrectIndex(int position) {
        // Flat positions count visible child rows. With group 0 expanded showing one child, group
        // 1 is at flat position 2.
        return expandableListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(position));
    }

    private void mostrarDialogError(String message) {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle("Error al desestimar la proposta");
        dialogo1.setMessage(message);

        dialogo1.setPositiveButton("OK", (dialogo1_1, id) -> {
            updateList();
            dialogo1_1.dismiss();
        });

        dialogo1.show();
        // The gallery is reloaded at once, without waiting for OK; the OK button only refreshes
        // the list.
        changeFragmentToGallery();
    }
}
