package com.google.android.gms.dynamite;

/**
 * A version policy for Dynamite without own logic.
 */
abstract class BaseVersionPolicy implements DynamiteModule.VersionPolicy {
}
