package app.core;

import java.util.List;

/**
 * A declaration that can be described by its annotations, modality, modifiers, visibility and package.
 */
public interface Describable {
    List<Constructor> getAnnotations();

    Modality getTypeAnnotations();

    TypeNode getModifiers();

    Visibility getSource();

    KotlinType getPackage();
}
