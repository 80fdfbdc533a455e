package com.google.android.gms.dynamite;

/**
 * A version policy for Dynamite without own logic.
 */
final class X3JJqpfQcb implements DynamiteModule.VersionPolicy {
}
