/*
 * A NodeId that exposes its source ActionResult and narrows makeNotNullable to return TypeNode.
 */
package app.core;

public interface ResultSource extends NodeId {
   ActionResult getSource();

   @Override
   TypeNode makeNotNullable();
}
