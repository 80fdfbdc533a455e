/*
 * Holds one shared declaration container for local declarations, where almost every member lookup
 * fails with FatalStateError. Functions, properties, nested classes and the Java class all go
 * through the one throwing helper, and only the constructor lookup gives an answer, which is null.
 */
package app.core;

import java.util.Collection;

public final class LocalContainer extends DeclarationContainer {
   public static final LocalContainer INSTANCE = new LocalContainer();

   private LocalContainer() {
   }

   // Always throws: members of local declarations cannot be introspected.
   private final Void unsupportedLocalMembers() {
      throw new FatalStateError("Introspecting local functions, lambdas, anonymous functions, local variables and typealiases is not yet fully supported in Kotlin reflection");
   }

   @Override
   public Collection<FileItem> getFunctions(Name name) {
      Intrinsics.checkNotNullParameter(name, "name");
      this.unsupportedLocalMembers();
      // The helper never returns, so this throw null is never reached; it only lets the method end
      // without a return value.
      throw null;
   }

   @Override
   public FolderItem getConstructor(int index) {
      return null;
   }

   @Override
   public Class<?> getJavaClass() {
      this.unsupportedLocalMembers();
      throw null;
   }

   @Override
   public Collection<ServiceStatusSource> getNestedClasses() {
      this.unsupportedLocalMembers();
      throw null;
   }

   @Override
   public Collection<FolderItem> getProperties(Name name) {
      Intrinsics.checkNotNullParameter(name, "name");
      this.unsupportedLocalMembers();
      throw null;
   }
}
