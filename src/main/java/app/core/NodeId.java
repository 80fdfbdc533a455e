package app.core;

import java.util.Collection;

/**
 * A node of the type model: it has child nodes and a not-null form.
 */
public interface NodeId {
    Collection<? extends NodeId> getChildren();

    TypeNode makeNotNullable();
}
