/*
 * Ignores its non-null context argument and returns the type captured at construction, so a known
 * type can be used wherever a context-to-type function is expected.
 */
package app.core;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class FixedTypeProvider extends Lambda<ActionResult> implements Function1<ActionContext, ActionResult> {

	final ActionResult type$inlined;

	FixedTypeProvider(ActionResult actionResult) {
		super(1);
		this.type$inlined = actionResult;
	}

	@Override
	public final ActionResult invoke(ActionContext it) {
		Intrinsics.checkNotNullParameter(it, "it");
		{
			return this.type$inlined;
		}
	}

}
