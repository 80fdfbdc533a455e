package app.core;

import kotlin.jvm.functions.Function1;

/**
 * Represents a handler that can be attached to a completion state to execute cancellation code.
 */
public abstract class CancelHandler extends CompletionHandlerBase implements Function1 {
}
