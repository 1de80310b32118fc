// Stand-in for the RecyclerTreeView library's TreeNode: a node of a tree that holds one content
// object, its children and whether it is expanded. A node that never had a child has no child
// list (getChildList() is null): the app's tree builder relies on that to attach the first
// child.
package tellh.com.recyclertreeview_lib;

import java.util.ArrayList;
import java.util.List;

public class TreeNode<T> {

    private final T content;
    private TreeNode parent;
    private List<TreeNode> childList;
    private boolean expanded;

    public TreeNode(T content) {
        this.content = content;
    }

    public T getContent() {
        return content;
    }

    public TreeNode getParent() {
        return parent;
    }

    public List<TreeNode> getChildList() {
        return childList;
    }

    /** Adds the node as the last child of this one and makes this node its parent. */
    public void addChild(TreeNode node) {
        if (childList == null) {
            childList = new ArrayList<>();
        }
        childList.add(node);
        node.parent = this;
    }

    /** Expands a collapsed node and collapses an expanded one. */
    public void toggle() {
        expanded = !expanded;
    }
}
