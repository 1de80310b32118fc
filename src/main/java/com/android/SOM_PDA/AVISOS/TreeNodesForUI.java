/*
 * Builds the notices tree for the UI from the AVISOS table, where each row becomes a TreeNode
 * holding a Dir for a folder or a File for a file, linked through PareId. The constructor runs
 * three steps in order: getTreeItems loads the rows, appendFiles hangs files under their folders,
 * and appendDirs links folders to their subfolders, calling itself until every item is marked. The
 * isUpdated flag on each item is the state these steps share. The finished root list goes to
 * SingletonAvisos and is announced as "finalV2" on nObservable.
 */
package com.android.SOM_PDA.AVISOS;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.UtlButlleti;
import com.android.SOM_PDA.IniciBBDD;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

import tellh.com.recyclertreeview_lib.TreeNode;

public class TreeNodesForUI {

    /**
     * A PublishSubject passes events only to current subscribers, and "finalV2" is emitted before
     * the constructor returns, so a listener must subscribe before constructing.
     */
    public static Subject<String> nObservable = PublishSubject.create();
    List<TreeNode> nodes;
    SQLiteDatabase sqliteManager;
    ArrayList<Avisos.TreeCadenaItem> items;
    private Handler handler;
    Context context;
    public TreeNodesForUI(Context context) {
        this.context = context;
        UtlButlleti dt = IniciBBDD.dt;
        sqliteManager =   UtlButlleti.db_butlleti;
        items =  getTreeItems();
        appendFiles();
        appendDirs();
    }

    /**
     * First pass: for each unmarked folder, every subfolder whose PareId equals its Id is added as
     * a child. The folder is then marked when one of those subfolders already has a parent and is
     * marked, and the folder is not at the root.
     */
    private void appendDirs() {

        for(int i = 0; i < items.size(); i++){
                if(!items.get(i).isUpdated){
                    if(!items.get(i).isFitxer){
                        Integer idItem = items.get(i).id;
                        Boolean dirPareTrobat = false;
                        for(int x = 0; x < items.size(); x++){
                            Integer parentID = items.get(x).parent_id;
                            if(items.get(i).id.equals(items.get(x).parent_id)){
                                if(!items.get(x).isFitxer){

                                    if(items.get(x).node.getParent() != null && items.get(x).isUpdated){
                                        dirPareTrobat = true;
                                    }

                                    if(items.get(i).node.getChildList() != null){
                                        if(items.get(i).node.getChildList().size() > 0){
                                            Boolean dirExisteix = false;
                                            // On a later recursive call the same subfolder is
                                            // already a child under its own name, and this check
                                            // keeps it from being added twice. Sibling folders
                                            // with equal Descripcio keep only the first one.
                                            for(int y = 0; y < items.get(i).node.getChildList().size(); y++){
                                                try{
                                                    if(((Dir) ((TreeNode) items.get(i).node.getChildList().get(y)).getContent()).dirName.equals(items.get(x).descripcion)){
                                                        dirExisteix = true;
                                                    }
                                                }catch(Exception e){
                                                    dirExisteix = false;
                                                }
                                            }
                                            if(!dirExisteix) {
                                                items.get(i).node.addChild(items.get(x).node);
                                            }
                                        }else{
                                            items.get(i).node.addChild(items.get(x).node);
                                        }
                                    }else{
                                        if(items.get(i).descripcion.contains("4Nivell")){
                                            Log.d("log", items.get(i).descripcion);
                                        }
                                        items.get(i).node.addChild(items.get(x).node);
                                    }
                                }
                            }
                        }
                        if(dirPareTrobat && items.get(i).parent_id != 0){
                            items.get(i).isUpdated = true;
                        }
                    }
                }
        }

        // Second pass over unmarked items. A non-root folder is dropped from items, with at most
        // one removal per call because the loop breaks right after it, and its node stays wherever
        // the first pass attached it. Other items are marked, and files with PareId 0 go straight
        // into the root list.
        for(int i = 0; i < items.size(); i++){

                if(!items.get(i).isUpdated) {
                    if(items.get(i).descripcion.contains("4Nivell")){
                        Log.d("log", items.get(i).descripcion);
                    }
                    Integer idDirItem = items.get(i).parent_id;
                    Boolean dirTrobat2 = false;
                    for (int x = 0; x < items.size(); x++) {
                        // Only a root item can match here, and only against an item whose Id is 0,
                        // such as one whose Id failed to parse in getTreeItems.
                        if (items.get(i).parent_id == 0) {
                            if (items.get(x).id.equals(items.get(i).parent_id)) {
                                dirTrobat2 = true;
                            }
                        }
                    }
                    if (!dirTrobat2) {

                        if (!items.get(i).isFitxer && items.get(i).parent_id != 0) {
                            items.remove(i);
                            break;
                        } else {
                            if (items.get(i).isFitxer && items.get(i).parent_id == 0) {
                                nodes.add(items.get(i).node);
                            }
                            items.get(i).isUpdated = true;
                        }
                    }

                }
        }

        Integer count = 0;
        for(int i = 0; i < items.size(); i++){
            if(items.get(i).isUpdated){
                count++;
            }
        }

        // Any unmarked item triggers another call, which works on the list as this call left it.
        if(count < items.size()){
            appendDirs();
        }else {
            // Root folders are appended after the root files added in the second pass, so the
            // files come first.
            for(int i = 0;i < items.size(); i++){
                if(items.get(i).parent_id == 0 && !items.get(i).isFitxer){
                    nodes.add(items.get(i).node);
                }
            }
            // The list is stored before the event is sent, so a listener reacting to "finalV2" can
            // read it from SingletonAvisos.
            SingletonAvisos.getInstance().setNodes(nodes);
            this.nObservable.onNext("finalV2");
        }
    }

    public List<TreeNode> getTreeNodes() {
        return nodes;
    }

    /**
     * For each unmarked file, finds the first unmarked item whose Id equals the file's PareId and
     * adds the file under it. If the only match is already marked, the file stays unmarked. That
     * folder is marked only when every item naming it as parent has a node parent; for example, a
     * folder holding three files is marked after the third file is attached.
     */
    private void appendFiles() {

        for (int i = 0; i < items.size(); i++) {

            if (items.get(i).isFitxer) {
                if(!items.get(i).isUpdated){
                    if (i % 1000 == 0) {
                        Log.d("logMill", items.get(i).descripcion);
                    }
                    for (int x = 0; x < items.size(); x++) {
                        if (items.get(i).parent_id.equals(items.get(x).id)) {
                            if (!items.get(x).isUpdated) {
                                items.get(x).node.addChild(items.get(i).node);

                                String name = ((File) items.get(i).node.getContent()).fileName;
                                // When this file's Id is the one saved as expanded, the folders
                                // above it are toggled along the path to the root.
                                if (SingletonAvisos.getInstance().getExpandedNode() == items.get(i).id) {
                                    ifGetParentToggle(items.get(i).id);
                                }

                                Boolean isUpdated = true;
                                for (int z = 0; z < items.size(); z++) {
                                    if (items.get(x).id.equals(items.get(z).parent_id)) {
                                        if (items.get(z).node.getParent() == null) {
                                            isUpdated = false;
                                        }
                                    }
                                }
                                items.get(x).isUpdated = isUpdated;
                                items.get(i).isUpdated = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks up by PareId from the given Id and toggles each folder it meets. The starting file
     * itself is not toggled, and the walk stops at PareId 0 or at an Id that no item has.
     */
    private void ifGetParentToggle(int id) {

        for (int i = 0;i < items.size(); i++){
            if(id == items.get(i).id) {
                if(!items.get(i).isFitxer){
                    items.get(i).node.toggle();
                }

                if (items.get(i).parent_id != 0) {
                    ifGetParentToggle(items.get(i).parent_id);
                }
                break;
            }
        }
    }

    /**
     * Reads every AVISOS row into a TreeCadenaItem and creates its node. It also creates the empty
     * root list that appendDirs fills. If the query throws, the cursor stays null and an empty
     * list is returned.
     */
    private ArrayList<Avisos.TreeCadenaItem> getTreeItems() {

        ArrayList<Avisos.TreeCadenaItem> items = new ArrayList<>();

        String SQL = "SELECT Id, PareId, Descripcio, ISFOLDER FROM AVISOS ";
        Cursor cur = null;

        try {

            cur= sqliteManager.rawQuery( SQL, null );


        } catch (Exception e) {}

        nodes = new ArrayList<>();

        if (cur != null){

            Avisos.TreeCadenaItem tci;

            int idAux = 0;
            Integer pIdAux = 0;

            if  (cur.moveToFirst()) {
                do {
                    try{
                        tci = new Avisos.TreeCadenaItem();
                        try {
                            // An Id or PareId that is missing or not numeric becomes 0, so a bad
                            // PareId places the item at the root.
                            idAux= Integer.parseInt(cur.getString(cur.getColumnIndex("Id")));
                        }catch (Exception e) {
                            idAux= 0;
                        }

                        pIdAux = 0;
                        try {
                            pIdAux =  Integer.parseInt(cur.getString(cur.getColumnIndex("PareId")));
                        }catch (Exception e) {
                            pIdAux = 0;
                        }

                        tci.id = idAux;
                        tci.parent_id = pIdAux;
                        tci.descripcion = cur.getString(cur.getColumnIndex("Descripcio"));
                        tci.isUpdated = false;
                        // ISFOLDER "1" means a folder and any other value a file. If reading the
                        // column throws, this default keeps the row a folder. A null value makes
                        // equals throw, and the outer catch then skips the row.
                        String isF ="1";
                        try {
                            isF =cur.getString(cur.getColumnIndex("ISFOLDER"));
                        }catch (Exception e) {}

                        if (isF.equals("1")) { //folder
                            tci.isFitxer = false;
                        } else {          //file
                            tci.isFitxer = true;
                        }
                        items.add(tci);
                    }catch (Exception ex) {ex.printStackTrace();}
                } while (cur.moveToNext());
            }

                for (int i = 0; i < items.size(); i++) {
                    if (!items.get(i).isFitxer) {
                        items.get(i).isFitxer = false;
                        TreeNode node = new TreeNode(new Dir(items.get(i).descripcion));
                        items.get(i).node = node;
                    } else {
                        TreeNode node2 = new TreeNode(new File(items.get(i).descripcion, items.get(i).id));
                        items.get(i).node = node2;
                    }
                }
        }

        if ((cur != null) && (!cur.isClosed())) {
            cur.close();
            cur = null;
        }

        return items;
    }
}
