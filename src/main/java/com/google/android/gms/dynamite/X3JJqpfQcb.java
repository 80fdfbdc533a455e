package com.google.android.gms.dynamite;

/**
 * A version policy for Dynamite without own logic.
 */
abstract class X3JJqpfQcb implements DynamiteModule.VersionPolicy {
}
