package app.core;

import kotlin.jvm.internal.CallableReference;
import kotlin.jvm.internal.PropertyReference1;
import kotlin.reflect.KClass;
import kotlin.reflect.KDeclarationContainer;

public class OwnerPropertyReference extends PropertyReference1 {
   public OwnerPropertyReference(KDeclarationContainer owner, String name, String desc) {
      // The owner must also be a ClassSupplier; the last argument is 0 only for a KClass.
      super(CallableReference.NO_RECEIVER, ((ClassSupplier)owner).getType(), name, desc, !(owner instanceof KClass) ? 1 : 0);
   }

   @Override
   public Object get(Object receiver) {
      return this.getGetter().call(receiver);
   }
}
