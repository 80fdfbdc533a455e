/*
 * A singleton descriptor that carries meaning by its presence alone. getType, getAttributes and
 * getOrigin throw IllegalStateException through unsupported(). getQualifiedName defers to the
 * interface's default helper, and toString returns a fixed label.
 */
package app.core;

import java.util.Map;

final class EnhancedTypeDescriptor implements TypeDescriptor {

  public static final EnhancedTypeDescriptor INSTANCE = new EnhancedTypeDescriptor();

  private EnhancedTypeDescriptor() {
  }

  private Void unsupported() {
    throw new IllegalStateException("No methods should be called on this descriptor. Only its presence matters".toString());
  }

  @Override
  public SourceElement getType() {
    unsupported();
    // This line is never reached because unsupported() always throws, but the compiler still needs
    // the method to end in a return or a throw.
    throw null;
  }

  @Override
  public Map<Name, ValueWrapper<?>> getAttributes() {
    unsupported();
    throw null;
  }

  @Override
  public QualifiedName getQualifiedName() {
    return TypeDescriptor.DefaultImpls.getQualifiedName(this);
  }

  @Override
  public ActionResult getOrigin() {
    unsupported();
    throw null;
  }

  @Override
  public String toString() {
    return "[EnhancedType]";
  }
}
