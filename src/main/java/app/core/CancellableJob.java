/*
 * A Job that also exposes a CancellationException through getCancellationException2.
 */
package app.core;

import java.util.concurrent.CancellationException;

public interface CancellableJob extends Job {

    CancellationException getCancellationException2();
}
