/*
 * Keeps one process-wide list of tasks, plus the "current" task references that the screens share
 * through getInstance: the selected task, the task to cancel, the task whose photos are shown and
 * the task shown on the map. Incoming lists are either merged by Codi or adopted whole, then
 * reordered with FileUtilsDeltaCar.sortTasksByTime. getTasquesDeltaCar prunes the list to today's
 * tasks and deletes the photos of the others. A deleted task stays in the list with IsDeleted set
 * to "1", and the counts and neighbour selection skip it. Several methods use tasquesDeltaCar
 * without a null check, so one of the setters or getTasckDeltaCar must create it before they run.
 */
package com.android.SOM_PDA.DeltaCar;

import android.text.format.DateFormat;

import com.android.SOM_PDA.IniciBBDD;
import com.beans.TascaDeltaCar;

import java.util.ArrayList;
import java.util.Date;


public class SingletonTasquesDeltaCar {
    /**
     * intCountWsTasks is reset and filled by addTasquesDeltaCar with the number of received tasks
     * whose Codi was already held; getCountUltimasTasquesFromWs reads it back.
     */
    private int intCountWsTasks=0, numPropostes=0;
    private String fileFotoActual;
    private TascaDeltaCar tascaToCancel;
    private TascaDeltaCar tascaSelectedItem;



    public void setIntCountWsTasks(int intCountWsTasks) {
        this.intCountWsTasks = intCountWsTasks;
    }

    public String getFileFotoActual() {
        return this.fileFotoActual;
    }

    public TascaDeltaCar getTascaSelectedItem() {
        return this.tascaSelectedItem;
    }

    public void setTascaSelectedItem(TascaDeltaCar tasca) {
        this.tascaSelectedItem = tasca;
    }

    /**
     * Creates an empty list on first use so callers never get null; the live list itself is
     * returned, so a caller's changes to it change the singleton's state.
     */
    public ArrayList<TascaDeltaCar> getTasckDeltaCar() {
        if (tasquesDeltaCar==null)
            tasquesDeltaCar = new ArrayList<TascaDeltaCar>();
        return tasquesDeltaCar;
    }

    // afegim les tasques que encara no tenim i ordenem per hora
    public void setTasckDeltaCar(ArrayList<TascaDeltaCar> tasques) {
        // In merge mode each incoming task is kept only if no held task has the same Codi. A
        // duplicate inside the incoming list is also dropped, because the earlier copy has already
        // been added. When nothing is held yet, the incoming list object is adopted as is,
        // duplicates included.
        if (this.tasquesDeltaCar!=null && this.tasquesDeltaCar.size()!=0) {
            for (TascaDeltaCar tasca : tasques) {
                boolean isNova=true;
                for (TascaDeltaCar temp : this.tasquesDeltaCar) {
                    if (tasca.getCodi().equals(temp.getCodi())) {
                        isNova=false;
                        break;
                    }
                }
                if (isNova)
                    this.tasquesDeltaCar.add(tasca);
            }
        }
        else
            this.tasquesDeltaCar = tasques;
        // Sorting runs after both branches so an adopted list is ordered too; the field takes
        // whatever list sortTasksByTime returns.
        this.tasquesDeltaCar = new FileUtilsDeltaCar().sortTasksByTime(this.tasquesDeltaCar);
    }

    private  ArrayList<TascaDeltaCar> withoutDeleted(final ArrayList<TascaDeltaCar> tasques){
        ArrayList<TascaDeltaCar> newArrayList = new  ArrayList<TascaDeltaCar>();
        for  (TascaDeltaCar tasca:tasques){
            // Only the exact flag "1" excludes a task here; a task flagged "true" is kept.
            if (!tasca.getIsDeleted().equals("1") )
                newArrayList.add(tasca);
        }
        return newArrayList;
    }


    public TascaDeltaCar getTascaToCancel() {
        return tascaToCancel;
    }

    public void setTascaToCansel(TascaDeltaCar tascaToClose) {
        this.tascaToCancel = tascaToClose;
    }

    private TascaDeltaCar tascaMostraFotos, tascaDeltaCarMapa;
    private ArrayList<TascaDeltaCar> tasquesDeltaCar;
    public TascaDeltaCar getTascaMostraFotos() {
        return tascaMostraFotos;
    }

    /**
     * The photo task also becomes the selected item, which deleteTask relies on to move the
     * selection after a deletion.
     */
    public void setTascaMostraFotos(TascaDeltaCar tascaMostraFotos) {
        this.tascaMostraFotos = tascaMostraFotos;
        this.tascaSelectedItem=tascaMostraFotos;
    }



    //----------- singletone   singletone   singletone   singletone
    private final static SingletonTasquesDeltaCar ourInstance = new SingletonTasquesDeltaCar();

    public static SingletonTasquesDeltaCar getInstance() {
        // The instance is created eagerly when the class loads, and the private constructor
        // prevents others, so every caller shares this state.
        return ourInstance;
    }
    //----------- singletone  Fi  singletone   singletone

    public  String getStrTasquesCount(){
            // Counts tasks not flagged deleted and, as a side effect, rewrites the flag "true" to
            // "1" so later checks that compare against "1" or "0" treat them as deleted. For
            // example, flags "0","true","1" give "1", and the second task's flag becomes "1".
            if (tasquesDeltaCar==null)
                return String.valueOf(0) ;
            else {
                int cont=0;
                for (int i=0; i<tasquesDeltaCar.size(); i++){
                    if  (
                            tasquesDeltaCar.get(i).getIsDeleted().equals("1") ||
                            tasquesDeltaCar.get(i).getIsDeleted().equals("true")
                        )
                            tasquesDeltaCar.get(i).setIsDeleted("1");

                    else
                        cont++;
                }
                return String.valueOf(cont);}

    }


    public int getIntTasquesCount(){
        if (tasquesDeltaCar==null)
            return 0;
        else {
            // Unlike getStrTasquesCount, this size includes tasks flagged as deleted.
            return tasquesDeltaCar.size();}

    }


    public void selectedTasc( String selectedTasc){
        // Only tasks whose Codi equals the argument are marked selected and all others are
        // cleared; an unknown code clears every task.
        for(int i=0; i<tasquesDeltaCar.size(); i++) {
            if (tasquesDeltaCar.get(i).getCodi().equals(selectedTasc))
                tasquesDeltaCar.get(i).setSelected(true);
            else
                tasquesDeltaCar.get(i).setSelected(false);
        }

    }


    public void setTascaDeltaCarMapa (TascaDeltaCar tasca){
        this.tascaDeltaCarMapa = tasca;
    }

    public TascaDeltaCar getTascaMostraMapa (){
        return this.tascaDeltaCarMapa;
    }




    private SingletonTasquesDeltaCar() {
    }


    public void setTasquesDeltaCar ( ArrayList<TascaDeltaCar> tasquesDeltaCar ) {
        // The list is replaced wholesale rather than merged, and the sorted result is what gets
        // handed to IniciBBDD.gb.addTasquesDc.
        this.tasquesDeltaCar =tasquesDeltaCar;
        this.tasquesDeltaCar =new FileUtilsDeltaCar().sortTasksByTime(this.tasquesDeltaCar);
        IniciBBDD.gb.addTasquesDc(this.tasquesDeltaCar);
    }
    /** lo que fem  es quedarnos nomes les tasques del mateix dia
     * les fotos de les tasques d' altres dies les borrem
     */
    public ArrayList<TascaDeltaCar> getTasquesDeltaCar ( ) {

        // Today's date as yyyyMMdd is compared with the first eight characters of each task's
        // date, so task dates must begin in that format.
        String date= (String)DateFormat.format("yyyyMMdd", new Date());
        ArrayList<TascaDeltaCar> listaTasquesNomMEsActual = new ArrayList<TascaDeltaCar>();

        if (tasquesDeltaCar!=null && tasquesDeltaCar.size()>0 ) {

            for (TascaDeltaCar tasca:  tasquesDeltaCar){
                if (tasca.getDate().substring(0, 8).equals(date)) {
                    listaTasquesNomMEsActual.add(tasca);
                }
                else
                    new FileUtilsDeltaCar().deleteFoto(tasca.getCodi());
            }
        }
        // The filtered list replaces the field, so tasks from other days are dropped for good, a
        // null field becomes an empty list, and the returned list is the singleton's live list.
        tasquesDeltaCar=listaTasquesNomMEsActual;

        return listaTasquesNomMEsActual;
    }

    public void setFileFotoActual(String nomFotoActual) {
        this.fileFotoActual = nomFotoActual;
    }


    /** getLastSomId: el codi mes gran de les tasques
     */
    public String getLastSomId(){
       // Each Codi is parsed as a long, so a non-numeric code throws NumberFormatException; codes
       // "12","7","30" give "30", and a null or empty list gives "0".
       Long lastId=Long.valueOf(0);
        if (tasquesDeltaCar!=null) {
            if (tasquesDeltaCar.size() != 0) {

                for (TascaDeltaCar tasca : tasquesDeltaCar) {

                    if (Long.parseLong(tasca.getCodi()) > lastId) {
                        lastId = Long.parseLong(tasca.getCodi());
                    }
                }
                return String.valueOf(lastId);
            } else {
                return "0";
            }
        }
       return "0";

    }

    public Boolean addTasquesDeltaCar( ArrayList<TascaDeltaCar> lisTasques ){
        // Returns true if at least one received task was added. If the held list is null, it
        // returns false on the first element without adding anything.
        Boolean isAlgunaNova=false;
        Boolean isTotesNovas=true;
        intCountWsTasks=0; // compta les tasques rebudes que ja teniem
        for (TascaDeltaCar tasca:  lisTasques){
            isTotesNovas=true;
            if (tasquesDeltaCar==null)
                return isAlgunaNova;
            if (tasquesDeltaCar.size() >0  )
                for (TascaDeltaCar temp :tasquesDeltaCar ){
                    // Example: with tasks 1 and 2 held and 2 and 3 received, intCountWsTasks ends
                    // at 1, task 3 is appended, and the method returns true.
                    if (tasca.getCodi().equals(temp.getCodi())){
                        isTotesNovas=false;
                        intCountWsTasks++;
                        break;
                    }
                }
            if (isTotesNovas){
                tasquesDeltaCar.add(tasca);
                isAlgunaNova=true;
            }
        }

        this.tasquesDeltaCar =new FileUtilsDeltaCar().sortTasksByTime(tasquesDeltaCar);
        return isAlgunaNova;
    }

    // marca la tasca com a borrada i mostra la primera de la llista
    public void deleteTask(final String codTaska) {
        for(int i=0; i<this.tasquesDeltaCar.size(); i++ ) {
            if (codTaska.equals(this.tasquesDeltaCar.get(i).getCodi())) {
                this.tasquesDeltaCar.get(i).setIsDeleted("1");
                break;
            }
        }
        // After the flag is set, the first task in the list is shown and selected through
        // setTascaMostraFotos, whatever its own deletion flag.
        if (this.tasquesDeltaCar.size()>0) {
            this.setTascaMostraFotos(tasquesDeltaCar.get(0));
        }
    }

    public  int getCountUltimasTasquesFromWs (){
        return this.intCountWsTasks;
    }

    // nomes recorre les tasques, no marca res
    public void setProcessDeleting(final String codTaska) {
        for(int i=0; i<this.tasquesDeltaCar.size(); i++ ) {
            codTaska.equals(this.tasquesDeltaCar.get(i).getCodi());
        }
    }

    public void setReadedTask(final String codTaska) {
        for(int i=0; i<this.tasquesDeltaCar.size(); i++ ) {
            // Only the first task with the matching code is marked read.
            if (codTaska.equals(this.tasquesDeltaCar.get(i).getCodi())) {
                this.tasquesDeltaCar.get(i).setReaded(true);
                break;
            }
        }
    }

    public void setAllTasksToReadedAndNotNew() {
        for(int i=0; i<this.tasquesDeltaCar.size(); i++ ) {
            // Only the New flag is cleared; Readed is left as it is.
            this.tasquesDeltaCar.get(i).setNew(false);
            }
    }


    /** Lamada al cancelar proposta
     *
     * @param codTaska es el codi SomId
     */
    public void setTaskNearToDeleted(String codTaska) {
        boolean hasArrivedToDel=false;
        TascaDeltaCar tascaTemp=null, tascaTempPlus1=null;

        // The flag test runs before the code test, so a live target itself can become tascaTemp.
        // Afterwards, the first live task past the target becomes tascaTempPlus1. Only the exact
        // flag "0" counts as live. For example, with A(0), B(target), C(0) the result is C; with
        // A(0), B(target) at the end it is A. If the code is not found, the last live task is
        // chosen.
        for(int i=0; i<this.tasquesDeltaCar.size(); i++ ) {

            if (this.tasquesDeltaCar.get(i).getIsDeleted().equals("0")){
                if (!hasArrivedToDel)
                    tascaTemp=this.tasquesDeltaCar.get(i);
                else if (tascaTempPlus1 ==null)
                    tascaTempPlus1=this.tasquesDeltaCar.get(i);
            }

            if (this.tasquesDeltaCar.get(i).getCodi().equals(codTaska)) {
                hasArrivedToDel=true;
            }
        }
        // If no task has flag "0", the selected item is left unchanged.
        if (tascaTempPlus1 !=null)
            SingletonTasquesDeltaCar.getInstance().setTascaSelectedItem(tascaTempPlus1);
        else if (tascaTemp!=null)
            SingletonTasquesDeltaCar.getInstance().setTascaSelectedItem(tascaTemp);
    }
}
