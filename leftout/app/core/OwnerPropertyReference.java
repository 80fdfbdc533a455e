package app.core;

public class OwnerPropertyReference extends PropertyReferenceBase {
   public OwnerPropertyReference(ReferenceOwner owner, String name, String desc) {
      // The owner must also be a ClassSupplier; the last argument is 0 only for a PackageOwner.
      super(CallableRef.NO_RECEIVER, ((ClassSupplier)owner).getType(), name, desc, !(owner instanceof PackageOwner) ? 1 : 0);
   }

   @Override
   public Object get(Object receiver) {
      return this.getCallback().call(receiver);
   }
}
