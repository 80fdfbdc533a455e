/*
 * A tree node that also gives access to its parent node.
 */
package app.core;

public interface ParentNode extends TreeNode {
	TreeNode getParent();
}
