/*
 * Maps any tree node to an empty character sequence and ignores the node.
 */
package app.core

object EmptyCharSequenceTransform : Function1<TreeNode, CharSequence> {

    override operator fun invoke(node: TreeNode): CharSequence {
        return ""
    }
}
