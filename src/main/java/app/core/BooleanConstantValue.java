package app.core;

import androidx.annotation.NonNull;

import app.core.ow0;

public final class BooleanConstantValue extends ValueWrapper<Boolean> {
  public BooleanConstantValue(boolean arg) {
    super(Boolean.valueOf(arg));
  }

  @Override @NonNull
  public ow0 convert(@NonNull ActionContext module) {
    ow0 booleanType = module.getBuiltIns().getBooleanType();
    return booleanType;
  }
}
