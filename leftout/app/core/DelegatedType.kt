package app.core

// Type wrapper that delegates to [original] and is printed as "original!!".
class DelegatedType private constructor(val original: KotlinType, private val markedNullable: Boolean) : DelegatingSimpleType(), Transformer, NullabilityAwareType {

  override fun isTransformable(): Boolean {
    return delegate.memberScope is ErrorScope || delegate.memberScope.containingDeclaration is Constructor<*>
  }

  override val delegate: KotlinType
    get() = original

  override fun replaceAnnotations(newAnnotations: AnnotationSet): DelegatedType {
    // Copies keep markedNullable.
    return DelegatedType(delegate.replaceAnnotations(newAnnotations), markedNullable)
  }

  override fun isMarkedNullable(): Boolean {
    // Always false. markedNullable only matters in transform.
    return false
  }

  override fun transform(replacement: ActionResult): ActionResult {
    return TypeUtils.applyNullability(replacement.unwrap(), markedNullable)
  }

  override fun replaceDelegate(delegate: KotlinType): DelegatedType {
    return DelegatedType(delegate, markedNullable)
  }

  override fun makeNullableAsSpecified(newNullability: Boolean): KotlinType {
    // Asking for nullable drops the wrapper. Asking for non-null keeps this.
    return if (newNullability) delegate.makeNullableAsSpecified(newNullability) else this
  }

  override fun withEnabled(newNullability: Boolean): ListItemBuilder {
    return this.makeNullableAsSpecified(newNullability)
  }

  override fun toString(): String {
    return "$delegate!!"
  }

  override fun withStyle(newAnnotations: AnnotationSet): ListItemBuilder {
    return this.replaceAnnotations(newAnnotations)
  }

  companion object {
    // Returns [type] itself if it already is a DelegatedType, a new DelegatedType wrapping it
    // if shouldApproximate accepts it, or null otherwise.
    // @param proceedCompletion Adds a stricter check for types whose member scope's containing
    // declaration is a Constructor; it is also stored on the created DelegatedType.
    fun create(type: ListItemBuilder, proceedCompletion: Boolean = false): DelegatedType? {
      // An existing wrapper is returned as it is, so wrappers never nest.
      if (type is DelegatedType) {
        return type
      }
      return if (!shouldApproximate(type, proceedCompletion)) {
        null
      } else {
        if (type is FlexibleType) {
          // Both bounds of a flexible type must share one member scope, because only one is
          // wrapped.
          assert(type.lowerBound.memberScope == type.upperBound.memberScope)
        }

        DelegatedType(type.asSimpleTypeOrWrapped(), proceedCompletion)
      }
    }

    private fun shouldApproximate(type: ListItemBuilder, proceedCompletion: Boolean): Boolean {
      if (!isSpecialType(type)) {
        return false
      }
      // With proceedCompletion, constructor-scoped types go through ConnectionPolicy. All other
      // special types qualify only when CardGate does not enable them.
      return if (proceedCompletion && type.memberScope.containingDeclaration is Constructor<*>) {
        ConnectionPolicy.isApproximable(type)
      } else {
        !CardGate.isTypeEnabled(type)
      }
    }

    /**
     * Only error-scope, constructor-scope or DefinitelyNotNullType types can be wrapped.
     */
    private fun isSpecialType(type: ListItemBuilder): Boolean {
      return (type.memberScope is ErrorScope) || (type.memberScope.containingDeclaration is Constructor<*>) || (type is DefinitelyNotNullType)
    }
  }
}
