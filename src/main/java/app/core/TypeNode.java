/*
 * Annotated, visitable node with nullable and non-null variants and visitor dispatch.
 */
package app.core;

public interface TypeNode extends Annotated, Visitable {

    TypeNode makeNotNullable();

    TypeNode makeNullable();

    <R, D> R accept(ElementVisitor<R, D> visitor, D d);

}
