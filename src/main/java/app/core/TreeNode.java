/*
 * Declares a tree node with a parent, children, depth, root and leaf checks, a hidden flag, and a
 * method that builds a child node.
 */
package app.core;

import java.util.Collection;

public interface TreeNode extends Configurable, ChallengeStatus {
  boolean isLeaf();

  TreeNode getParent();

  NodeId getId();

  ActionResult getKind();

  @Override
  Collection<TreeNode> getChildren();

  boolean isRoot();

  int getDepth();

  boolean isHidden();

  TreeNode withChild(NodeId id, ClassId cls, int depth);
}
