package com.android.SOM_PDA.AVISOS;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.UtlButlleti;
import com.android.SOM_PDA.LocaleUtility;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.SingletonWsRespostes;
import com.android.SOM_PDA.WSCalls;

import io.reactivex.disposables.Disposable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import tellh.com.recyclertreeview_lib.TreeNode;

/**
 * First tab of AvisosTab: the tree of notice subjects (butlleti table AVISOS) that
 * TreeNodesForUI builds. A folder opens and closes on a tap; picking a subject stores its path
 * ("folder/subfolder/subject") and id in SingletonAvisos and moves to the "dades" tab. The
 * folders above the subject picked last start open. The subjects stored show at once; the
 * server's list (GetTipusAvisos) then replaces them in the table and the tree is rebuilt.
 */
public class NewAvisActivity extends Activity {

    private RecyclerView rv_avisos_tree;
    private TreeAdapter adapter;
    private List<TreeNode> arrels = new ArrayList<>();
    /**
     * Folders shown open. Kept here by node identity, as the tree's nodes are rebuilt on each
     * onCreate.
     */
    private final Set<TreeNode> oberts = Collections.newSetFromMap(new IdentityHashMap<TreeNode, Boolean>());
    private Disposable treeObservable;
    private Disposable wsObservable;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtility.updateBaseContextLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_avis);

        rv_avisos_tree = (RecyclerView) findViewById(R.id.rv_avisos_tree);
        rv_avisos_tree.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TreeAdapter();
        rv_avisos_tree.setAdapter(adapter);

        // TreeNodesForUI emits "finalV2" from its constructor, so the subscription comes first.
        treeObservable = TreeNodesForUI.nObservable.subscribe(s -> {
            if ("finalV2".equals(s)) {
                mostrarArbre();
            }
        });
        new TreeNodesForUI(this);

        wsObservable = WSCalls.mObservable.subscribe(s -> {
            if ("GetTipusAvisos".equals(s) && desaTipusAvisos(SingletonWsRespostes.getInstance().getWsGetTipusAvisos())) {
                new TreeNodesForUI(this);
            }
        });
        new WSCalls().WsGetTipusAvisos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (treeObservable != null && !treeObservable.isDisposed()) {
            treeObservable.dispose();
        }
        if (wsObservable != null && !wsObservable.isDisposed()) {
            wsObservable.dispose();
        }
    }

    /**
     * Writes the subjects of a GetTipusAvisos answer (a JSON array of {Id, PareId, Descripcio,
     * ISFOLDER}) into the butlleti table AVISOS, which TreeNodesForUI reads. An answer that is not
     * such an array leaves the table as it was.
     */
    private boolean desaTipusAvisos(String resposta) {
        SQLiteDatabase db = UtlButlleti.db_butlleti;
        if (resposta == null || db == null || !db.isOpen()) {
            return false;
        }
        db.beginTransaction();
        try {
            JSONArray tipus = new JSONArray(resposta);
            db.execSQL("CREATE TABLE IF NOT EXISTS AVISOS (Id TEXT, PareId TEXT, Descripcio TEXT, ISFOLDER TEXT)");
            db.delete("AVISOS", null, null);
            for (int i = 0; i < tipus.length(); i++) {
                JSONObject t = tipus.getJSONObject(i);
                ContentValues cv = new ContentValues();
                cv.put("Id", t.getString("Id"));
                cv.put("PareId", t.optString("PareId", "0"));
                cv.put("Descripcio", t.getString("Descripcio"));
                cv.put("ISFOLDER", t.optString("ISFOLDER", "0"));
                db.insert("AVISOS", null, cv);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }

    private void mostrarArbre() {
        List<TreeNode> nodes = SingletonAvisos.getInstance().getNodes();
        arrels = nodes != null ? nodes : new ArrayList<TreeNode>();
        oberts.clear();
        int idExpandit = SingletonAvisos.getInstance().getExpandedNode();
        if (idExpandit != 0) {
            TreeNode seleccionat = buscaFitxer(arrels, idExpandit);
            if (seleccionat != null) {
                for (TreeNode pare = seleccionat.getParent(); pare != null; pare = pare.getParent()) {
                    oberts.add(pare);
                }
            }
        }
        adapter.refresca();
    }

    private static TreeNode buscaFitxer(List<TreeNode> nodes, int id) {
        if (nodes == null) {
            return null;
        }
        for (TreeNode node : nodes) {
            Object contingut = node.getContent();
            if (contingut instanceof File && ((File) contingut).id == id) {
                return node;
            }
            TreeNode trobat = buscaFitxer(node.getChildList(), id);
            if (trobat != null) {
                return trobat;
            }
        }
        return null;
    }

    /**
     * "folder/subfolder/subject" for a subject node.
     */
    private static String getCami(TreeNode node) {
        StringBuilder cami = new StringBuilder(((File) node.getContent()).fileName);
        for (TreeNode pare = node.getParent(); pare != null; pare = pare.getParent()) {
            if (pare.getContent() instanceof Dir) {
                cami.insert(0, ((Dir) pare.getContent()).dirName + "/");
            }
        }
        return cami.toString();
    }

    private void clickNode(TreeNode node) {
        Object contingut = node.getContent();
        if (contingut instanceof Dir) {
            if (!oberts.remove(node)) {
                oberts.add(node);
            }
            node.toggle();
            adapter.refresca();
        } else if (contingut instanceof File) {
            File fitxer = (File) contingut;
            SingletonAvisos.getInstance().setAsunto(getCami(node));
            SingletonAvisos.getInstance().setAsuntoId(fitxer.id);
            SingletonAvisos.getInstance().setExpandNode(fitxer.id);
            adapter.refresca();
            if (AvisosTab.tabHost != null) {
                AvisosTab.tabHost.setCurrentTabByTag("dades");
            }
        }
    }

    /**
     * One row per visible node: the roots, and the children of each open folder, indented by
     * depth.
     */
    private class TreeAdapter extends RecyclerView.Adapter<TreeAdapter.NodeHolder> {
        private final List<TreeNode> visibles = new ArrayList<>();
        private final List<Integer> nivells = new ArrayList<>();

        void refresca() {
            visibles.clear();
            nivells.clear();
            afegeix(arrels, 0);
            notifyDataSetChanged();
        }

        private void afegeix(List<TreeNode> nodes, int nivell) {
            if (nodes == null) {
                return;
            }
            for (TreeNode node : nodes) {
                visibles.add(node);
                nivells.add(nivell);
                if (node.getContent() instanceof Dir && oberts.contains(node)) {
                    afegeix(node.getChildList(), nivell + 1);
                }
            }
        }

        @Override
        public NodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_avis_tree, parent, false);
            return new NodeHolder(view);
        }

        @Override
        public void onBindViewHolder(NodeHolder holder, int position) {
            final TreeNode node = visibles.get(position);
            int nivell = nivells.get(position);
            float density = holder.itemView.getResources().getDisplayMetrics().density;
            holder.itemView.setPadding((int) (nivell * 24 * density), holder.itemView.getPaddingTop(),
                    holder.itemView.getPaddingRight(), holder.itemView.getPaddingBottom());
            Object contingut = node.getContent();
            if (contingut instanceof Dir) {
                holder.tv_avis_tree_name.setText(((Dir) contingut).dirName);
                holder.tv_avis_tree_name.setTypeface(null, Typeface.BOLD);
                holder.iv_avis_tree_arrow.setVisibility(View.VISIBLE);
                holder.iv_avis_tree_arrow.setImageResource(oberts.contains(node)
                        ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
            } else {
                File fitxer = (File) contingut;
                holder.tv_avis_tree_name.setText(fitxer.fileName);
                // The subject picked now is shown in italics.
                boolean isSeleccionat = String.valueOf(fitxer.id).equals(SingletonAvisos.getInstance().getAsuntoId());
                holder.tv_avis_tree_name.setTypeface(null, isSeleccionat ? Typeface.BOLD_ITALIC : Typeface.NORMAL);
                holder.iv_avis_tree_arrow.setVisibility(View.INVISIBLE);
            }
            holder.itemView.setOnClickListener(v -> clickNode(node));
        }

        @Override
        public int getItemCount() {
            return visibles.size();
        }

        class NodeHolder extends RecyclerView.ViewHolder {
            final ImageView iv_avis_tree_arrow;
            final TextView tv_avis_tree_name;

            NodeHolder(View itemView) {
                super(itemView);
                iv_avis_tree_arrow = (ImageView) itemView.findViewById(R.id.iv_avis_tree_arrow);
                tv_avis_tree_name = (TextView) itemView.findViewById(R.id.tv_avis_tree_name);
            }
        }
    }
}
