package app.core;

import kotlin.jvm.functions.Function1;

/**
 * Ignores its context and always returns the type given at construction.
 */
final class FixedTypeProvider extends Function1Impl<ActionResult> implements Function1<ActionContext, ActionResult> {

	final ActionResult type$inlined;

	FixedTypeProvider(ActionResult actionResult) {
		super(1);
		this.type$inlined = actionResult;
	}

	@Override
	public final ActionResult invoke(ActionContext it) {
		Checks.checkParameterNotNull(it, "it");
		{
			return this.type$inlined;
		}
	}

}
