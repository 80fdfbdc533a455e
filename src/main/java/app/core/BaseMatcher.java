package app.core;

import kotlinx.coroutines.flow.Flow;

/**
 * A flow of values that the matcher and value-holder types share.
 */
public interface BaseMatcher<T> extends Flow<T> {
}
