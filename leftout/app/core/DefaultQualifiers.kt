/*
 * Holds a nullability qualifier, the applicability types it covers, and whether it also reaches
 * type-parameter-based types; that flag defaults to true only for NOT_NULL.
 */
package app.core

internal data class DefaultQualifiers(
    val nullabilityQualifier: NullabilityQualifierWithMigrationStatus,
    val qualifierApplicabilityTypes: Collection<QualifierApplicability>,
    val affectsTypeParameterBasedTypes: Boolean = nullabilityQualifier.qualifier == NullabilityLevel.NOT_NULL
) {
    /**
     * True only when the qualifier is NOT_NULL and it also affects type-parameter-based types.
     */
    val isNotNullQualifier: Boolean
        get() = nullabilityQualifier.qualifier == NullabilityLevel.NOT_NULL && affectsTypeParameterBasedTypes

    override fun toString(): String =
        "JavaDefaultQualifiers(nullabilityQualifier=$nullabilityQualifier, qualifierApplicabilityTypes=" +
            "$qualifierApplicabilityTypes, affectsTypeParameterBasedTypes=$affectsTypeParameterBasedTypes)"
}
