/*
 * A distinct IOException type with no added fields or constructors.
 */
package app.core;

import java.io.IOException;

public final class ConnectionIoException extends IOException
{

}
