/*
 * A node that is constructed with super(true), is attached under a Job, and always reports itself
 * as root. It caches, once at construction, whether walking up through ParentNodeImpl parents
 * reaches a child that is a leaf.
 */
package app.core;

public class LeafNode extends TreeNode2 implements LeafMarker {
    private final boolean leaf;

    public LeafNode(Job job) {
        super(true);
        setParent(job);
        // This must run after setParent, because findLeaf starts from getParent(); the result
        // never changes afterwards.
        leaf = findLeaf();
    }

    private final boolean findLeaf() {
        Ancestor ancestor;
        ancestor = getParent();
        ParentNode parentNode = (ancestor instanceof ParentNodeImpl) ? (ParentNodeImpl) ancestor : null;
        if (parentNode == null) {
            return false;
        }
        do {
            TreeNode2 ancestor2 = parentNode.getChild();
            if (ancestor2.isLeaf()) {
                return true;
            }
            ancestor = ancestor2.getParent();
            parentNode = (ancestor instanceof ParentNodeImpl) ? (ParentNodeImpl) ancestor : null;
        } while (parentNode != null);

        return false;
    }

    @Override
    public boolean isRoot() {
        return true;
    }

    @Override
    public boolean isLeaf() {
        return this.leaf;
    }
}
