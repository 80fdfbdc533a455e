/*
 * Abstract visibility whose ordering, enabled check and text form all come from the
 * NamedVisibility returned by getState. Subclasses supply the access check, the name and the
 * parent.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public abstract class Visibility {

   protected Visibility() {
   }

   public final Integer compareTo(Visibility visibility) {
      Intrinsics.checkNotNullParameter(visibility, "visibility");
      return this.getState().compareVisibility(visibility.getState());
   }

   public abstract boolean accept(Receiver receiver, TypeNodeWithVisibility member, TypeNode from);

   public abstract NamedVisibility getState();

   public abstract String getName();

   public abstract Visibility getParent();

   public final boolean isVisible() {
      return this.getState().isEnabled();
   }

   @Override
   public final String toString() {
      return this.getState().toString();
   }
}
