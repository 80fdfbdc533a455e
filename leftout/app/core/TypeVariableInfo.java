package app.core;

import java.util.List;

/**
 * Describes a type variable by its name, upper bounds and variance.
 */
public interface TypeVariableInfo extends ClassifierInfo {
    String getName();

    List<TypeInfo> getUpperBounds();

    Variance getVariance();
}
