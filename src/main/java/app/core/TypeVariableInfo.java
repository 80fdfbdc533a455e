/*
 * A classifier describing a type variable: its name, upper bounds and variance.
 */
package app.core;

import java.util.List;

import kotlin.reflect.KVariance;

public interface TypeVariableInfo extends ClassifierInfo {
    String getName();

    List<TypeInfo> getUpperBounds();

    KVariance getVariance();
}
