/*
 * Process-wide holder, created eagerly, for the notices screen state: the chosen subject text and
 * id, a message id, the tree nodes TreeNodesForUI builds, and the Id of the file to show expanded.
 */
package com.android.SOM_PDA.AVISOS;

import java.util.List;

import tellh.com.recyclertreeview_lib.TreeNode;

public class SingletonAvisos {
    private final static SingletonAvisos ourInstance = new SingletonAvisos();
    private String asunto="";
    private Integer asuntoId=0;
    private String messId = "";
    List<TreeNode> nodes;
    private int idExpandedNode;

    private SingletonAvisos() {
        this.asunto = "";
    }

    public List<TreeNode> getNodes() { return this.nodes;}

    public void setNodes(List<TreeNode> nodes) { this.nodes = nodes;}

    public static SingletonAvisos getInstance() {
        return ourInstance;
    }

    public String getAsunto(){
        return this.asunto;
    }

    public void setAsunto(String id){
        this.asunto=id;
    }

    public void setMessId(String id){ this.messId = id;}

    public String getMessId(){ return this.messId;}

    public void setAsuntoId(Integer id){this.asuntoId = id;}

    /**
     * Returns the stored id as text, so an id of 5 gives "5".
     */
    public String getAsuntoId(){return String.valueOf(this.asuntoId);}

    /**
     * Clears only the subject and the message id; the tree nodes and the expanded Id are kept.
     */
    public void reset(){
        this.asunto = "";
        this.asuntoId = 0;
        this.messId = "";
    }

    public int getExpandedNode() { return this.idExpandedNode; }

    public void setExpandNode(int id) { this.idExpandedNode = id; }
}
