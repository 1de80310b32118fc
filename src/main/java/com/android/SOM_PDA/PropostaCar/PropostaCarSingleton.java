/*
 * Holds, for the whole process, the proposal list, the current selections and the id to poll from.
 * setPropostesCar (bulk load) and addPropostesCar (polled delta) both merge by id, skip ids
 * already held, and then re-sort by time through FileUtilities. numPropostes drives the service's
 * polling interval. getLastSomId computes the highest held id for the next delta request. Deletion
 * only marks an entry: deleted becomes "1", and counting and choosing the next selection skip
 * marked entries.
 */
package com.android.SOM_PDA.PropostaCar;

import android.text.TextUtils;

import com.android.SOM_PDA.PropostaCar.Enums.TipoOrden;
import com.android.SOM_PDA.PropostaCar.Utilities.FileUtilities;
import com.android.SOM_PDA.utilities.GlobalEnum;
import com.beans.PropostaCar.PropostaCar;

import java.util.ArrayList;

// Singleton que manté les dades de les propostes car
public class PropostaCarSingleton {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final PropostaCarSingleton ourInstance = new PropostaCarSingleton();
    /**
     * Starts at "0", so the first delta request asks for everything after id 0.
     */
    private String lastSomId = "0";
    private int    numPropostes = 0; // per determinar si hi ha propostes
    private ArrayList<PropostaCar> propostesCar;
    private PropostaCar propostaSeleccionada; // guarda la proposta seleccionada per a realitzar una acció com emplenar un formulari o mostrar en un mapa
    private PropostaCar propostaSeleccionadaDesestimar; // guarda la proposta seleccionada per a desestimar
    private String fotoActual;
    private TipoOrden tipoOrden = TipoOrden.FECHA_ASC;

    public static PropostaCarSingleton getInstance() { return ourInstance; }

    /**
     * The list is created lazily, so callers of this getter never receive null.
     */
    public ArrayList<PropostaCar> getPropostesCar() {
        if (propostesCar == null) {
                ArrayList<PropostaCar> novesPropostes = new ArrayList<>();
                propostesCar = novesPropostes;
        }
        return propostesCar;
    }

    // adicionar propostesCar. Únicament insertará las propostes que no existeixin!
    public void setPropostesCar(ArrayList<PropostaCar> propostesAuxiliar) {

        // Support per a procediment DeltaCar. Afegeix les novetats al arraylist
        if (this.propostesCar == null || this.propostesCar.size() == 0) {
            // An empty store adopts the caller's list as it is, so later additions change that
            // same list.
            this.propostesCar = propostesAuxiliar;
        } else {
            // Ids are matched by nested scans: with held ids {1,2} and incoming {2,3}, only 3 is
            // appended.
            for (PropostaCar propostaPoll: propostesAuxiliar) {
                boolean trobat = false;
                for (PropostaCar propostaAdapter: this.propostesCar) {
                    if (propostaPoll.getId().equals(propostaAdapter.getId())) {
                        trobat = true;
                        break;
                    }
                }
                if (trobat == false)
                    this.propostesCar.add(propostaPoll);
            }
        }

        // Ordena les propostes per temps
        FileUtilities fileUtilities = new FileUtilities();
        // The count covers every held entry, including ones marked deleted.
        this.numPropostes = this.propostesCar.size();

        this.propostesCar = fileUtilities.sortPropostesByTime(this.propostesCar);
    }

    public boolean addPropostesCar(ArrayList<PropostaCar> propostesPoll) {
        boolean novaProposta = true;
        boolean hayCambios = false;
        // Here the count restarts and counts only incoming ids already held: with held {1,2} and
        // incoming {2,3}, numPropostes becomes 1, id 3 is appended, and the method returns true.
        numPropostes = 0;

        // Afegeix les novetats al arraylist
        for (PropostaCar propostaPoll : propostesPoll) {
            novaProposta = true;
            if (propostesPoll.size() > 0)
                for (PropostaCar propostaAdapter: propostesCar)
                    if (propostaPoll.getId().equals(propostaAdapter.getId())) {
                        novaProposta = false;
                        numPropostes++;
                        break;
                    }
            if (novaProposta == true) {
                this.propostesCar.add(propostaPoll);
                hayCambios = true;
            }
        }

        // Ordena les propostes per temps
        FileUtilities fileUtilities = new FileUtilities();

        this.propostesCar = fileUtilities.sortPropostesByTime(this.propostesCar);

        return hayCambios;
    }

    // Marca les propostes com a no noves
    public void setPropostesLlegides () {

        // Set llegit
        for (PropostaCar proposta: propostesCar) {
            proposta.setNew(false);
        }
    }
    public int getNumPropostes() { return numPropostes; }

    public void setNumPropostes(int numPropostes) {
        this.numPropostes = numPropostes;}


    public String getPropostesCarCount() {

        if (propostesCar == null) {
            return String.valueOf(0);
        }

        int count = 0;
        for (int i = 0; i <  propostesCar.size(); i++) {
            // Both "1" and "true" count as deleted, and "true" is rewritten to "1" for later
            // checks: with flags "0","true","1" the result is "1".
            if (propostesCar.get(i).getDeleted().equals("1") || propostesCar.get(i).getDeleted().equals("true")) {
                propostesCar.get(i).setDeleted("1");
                continue;
        }
            count++;
        }
        return String.valueOf(count);
    }

    public PropostaCar getPropostaSeleccionada() {
        return propostaSeleccionada;
    }

    public void setPropostaSeleccionada(PropostaCar propostaSeleccionada) {
        // Only the entry with the same id keeps its selected flag. The argument must be non-null,
        // and any pending dismissal selection is cleared.
        for (PropostaCar propostaFotos: propostesCar) {
            if (propostaFotos.getId().equals(propostaSeleccionada.getId())) {
                propostaFotos.setSelected(true);
            } else
                propostaFotos.setSelected(false);
        }
        this.propostaSeleccionada = propostaSeleccionada;
        this.propostaSeleccionadaDesestimar = null;
    }

    public PropostaCar getPropostaOnMap() {
        return propostaSeleccionada;
    }

    /**
     * Unlike setPropostaSeleccionada, this changes neither the selected flags nor the dismissal
     * selection.
     */
    public void setPropostaOnMap(PropostaCar propostaSeleccionada) {
        this.propostaSeleccionada = propostaSeleccionada;
    }

    public String getLastSomId() {
        // The id is recomputed on every call, so a value passed to setLastSomId acts only as a
        // starting point for the maximum.
        lastSomId = calculateLastSomId();
        return lastSomId;
    }

    // el servei delta cal demana les tasques posteriors a la indicada
    public void setLastSomId(String lastSomId) {
        this.lastSomId = lastSomId;
    }

    public String getFotoActual() {
        return fotoActual;
    }

    public void setFotoActual(String fotoActual) {
        this.fotoActual = fotoActual;
    }

    public PropostaCar getPropostaSeleccionadaDesestimar() {
        return propostaSeleccionadaDesestimar;
    }

    public void setPropostaSeleccionadaDesestimar(PropostaCar propostaSeleccionadaDesestimar) {
        this.propostaSeleccionadaDesestimar = propostaSeleccionadaDesestimar;
    }

    public void setNextPropostaAfterDeleting(String propostaId) {

        boolean deletedProposta = false;
        PropostaCar expedientAvantPunt = null;
        PropostaCar expedientDespresPunt = null;

        // Before the given id is passed, each entry whose deleted flag is "0" overwrites the
        // earlier candidate, and the given entry itself can become it. After that, only the first
        // such entry is kept. Example: A(0), B(target), C(1), D(0) gives earlier A and later D, so
        // D is selected.
        for (int i = 0; i < this.propostesCar.size(); i++) {

            if (propostesCar.get(i).getDeleted().equals("0")) // omet aquells que han estat esborrats
                if (deletedProposta == false)
                    expedientAvantPunt = this.propostesCar.get(i);
                else if (expedientDespresPunt == null)
                    expedientDespresPunt = this.propostesCar.get(i);

            if (propostesCar.get(i).getId().equals(propostaId))
                deletedProposta = true;
        }

        PropostaCar expedient = null;
        if (expedientDespresPunt != null)
            expedient = expedientDespresPunt;
        else if (expedientAvantPunt != null)
            expedient = expedientAvantPunt;

        // If no entry has deleted "0", the selection is left unchanged.
        if (expedient != null)
            PropostaCarSingleton.getInstance().setPropostaSeleccionada(expedient);
    }

    public void readProposta(String indexPropostaId) {
        int index = getIndexPropostaById(indexPropostaId);
        // Ids not present in the list are ignored.
        if (index != GlobalEnum.NO_TROBAT.value)
            propostesCar.get(index).setRead(true);
    }

    public void deleteProposta(String indexPropostaId) {
        int index = getIndexPropostaById(indexPropostaId);
        if (index != GlobalEnum.NO_TROBAT.value)
            propostesCar.get(index).setDeleted("1");
    }

    public TipoOrden getTipoOrden() {
        return tipoOrden;
    }

    public void setTipoOrden(TipoOrden tipoOrden) {
        this.tipoOrden = tipoOrden;
    }

    // accedeix a l'Index de la tasca pid quan es disposa unicament de la id
    private int getIndexPropostaById(String id) {
        // Linear search using TextUtils.equals, which also treats two nulls as equal. It returns
        // the first matching index or -1.
        int index = 0;
        boolean trobat = false;
        while (index < propostesCar.size() && trobat == false) {
            if (TextUtils.equals(propostesCar.get(index).getId(), id))
                trobat = true;
            else
                index++;
        }
        if (trobat == false)
            return -1;
        else
            return index;
    }

    // calcula el id mès gran que arriba al delta cal
    private String calculateLastSomId() {
        String id = "0";
        if (!lastSomId.isEmpty())
            id = lastSomId;

        if (propostesCar.size() > 0)
            for (PropostaCar proposta : propostesCar) {
                // Ids are compared as numbers but returned as the original string: with stored "0"
                // and ids "15","120","9" the result is "120", where a string comparison would pick
                // "9". Any non-numeric id makes Double.parseDouble throw.
                if (Double.parseDouble(proposta.getId()) > Double.parseDouble(id))
                    id = proposta.getId();
            }
        return id;
    }
}
