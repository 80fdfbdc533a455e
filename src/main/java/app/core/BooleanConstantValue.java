/*
 * Wraps a boolean constant, but its conversion ignores the wrapped value and always returns the
 * context's built-in boolean type.
 */
package app.core;

import androidx.annotation.NonNull;

import app.core.SimpleType;

public final class BooleanConstantValue extends ValueWrapper<Boolean> {
  public BooleanConstantValue(boolean arg) {
    super(Boolean.valueOf(arg));
  }

  @Override @NonNull
  public SimpleType convert(@NonNull ActionContext module) {
    SimpleType booleanType = module.getBuiltIns().getBooleanType();
    return booleanType;
  }
}
