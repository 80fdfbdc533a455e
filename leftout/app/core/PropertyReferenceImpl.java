/*
 * Implements equality, hashing and text for a property reference. Owner, label, signature and
 * bound receiver come from the base class. When the other object is some other ReflectedProperty,
 * the comparison is handed over to the reflected form.
 */
package app.core;

/**
 * Property reference that compares by owner, name, signature and bound receiver.
 */
public abstract class PropertyReferenceImpl extends CallableReferenceBase implements ReflectedProperty {
   public PropertyReferenceImpl() {
   }

   public PropertyReferenceImpl(Object receiver, Class owner, String name, String signature, int flags) {
      // Only the lowest flag bit is passed on as a boolean. For example, flags 3 gives true and
      // flags 2 gives false.
      super(receiver, owner, name, signature, (flags & 1) == 1);
   }

   protected ReflectedProperty getBoundReference() {
      // The cast throws ClassCastException if reflectOrThrow yields anything that is not a
      // ReflectedProperty.
      return (ReflectedProperty) super.reflectOrThrow();
   }

   @Override
   public boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (other instanceof PropertyReferenceImpl) {
         PropertyReferenceImpl otherReference = (PropertyReferenceImpl)other;
         // Two references are equal when all four parts match. The bound receivers are compared
         // with a null-aware check, so two null receivers count as equal.
         return !(!this.getOwner().equals(otherReference.getOwner()) || !this.label().equals(otherReference.label()) || !this.getSignature().equals(otherReference.getSignature()) || !NullChecks.areEqual(this.getBoundReceiver(), otherReference.getBoundReceiver()));
      } else {
         // A foreign ReflectedProperty is compared through its own equals against this reference's
         // reflected form, not against this object.
         return other instanceof ReflectedProperty ? other.equals(this.getReflected()) : false;
      }
   }

   @Override
   public int hashCode() {
      // Leaves out the bound receiver, which still agrees with equals, because equal references
      // always share owner, label and signature.
      return (this.getOwner().hashCode() * 31 + this.label().hashCode()) * 31 + this.getSignature().hashCode();
   }

   @Override
   public String toString() {
      ReflectedCallable reflected = this.getReflected();
      // When getReflected returns this same object, no richer text exists, so a fixed fallback
      // naming the label is built instead.
      if (reflected != this) {
         return reflected.toString();
      } else {
         StringBuilder builder = new StringBuilder();
         builder.append("property ");
         String label = this.label();
         builder.append(label);
         builder.append(" (Kotlin reflection is not available)");
         return builder.toString();
      }
   }
}
