/*
 * Declares DefaultRequest, a BaseRequest subclass that adds no members.
 */
package app.core;

class DefaultRequest extends BaseRequest {
}
