package app.core;

import okio.Timeout;

/**
 * Adds nothing, so all behaviour comes from Timeout.
 */
class DefaultTimeout extends Timeout {

}
