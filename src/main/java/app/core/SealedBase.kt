/*
 * Roots a module-internal sealed hierarchy extending xf and implementing DelayScheduler.
 */
package app.core

import app.core.xf

internal sealed class SealedBase : xf(), DelayScheduler
