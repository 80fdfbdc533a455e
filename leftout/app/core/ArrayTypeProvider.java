/*
 * Given a module context, returns the primitive array type for the component type captured at
 * construction, looked up through the module's built-ins. Both the argument and the lookup result
 * pass through Checks first.
 */
package app.core;

import kotlin.jvm.functions.Function1;

final class ArrayTypeProvider extends Function1Impl<ActionResult> implements Function1<ActionContext, ActionResult> {

	final ClassId3 componentType$inlined;

	ArrayTypeProvider(ClassId3 classId3) {
		super(1);
		this.componentType$inlined = classId3;
	}

	@Override
	public final ActionResult invoke(ActionContext module) {
		Checks.checkParameterNotNull(module, "module");
		{
			PrimitiveArrayType arrayType = module.getBuiltIns().getPrimitiveArrayKotlinType(this.componentType$inlined);
			Checks.checkValueNotNull(arrayType, "module.builtIns.getPrimitiveArrayKotlinType(componentType)");
			return arrayType;
		}
	}

}
