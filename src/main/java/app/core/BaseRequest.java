package app.core;

/**
 * Base of the request types.
 */
abstract class BaseRequest {
}
