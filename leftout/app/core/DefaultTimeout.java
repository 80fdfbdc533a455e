package app.core;

/**
 * Adds nothing, so all behaviour comes from BaseTimeout.
 */
class DefaultTimeout extends BaseTimeout {

}
