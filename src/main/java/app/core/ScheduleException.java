/*
 * Checked exception that carries only a message, with no cause or extra fields.
 */
package app.core;

public class ScheduleException extends Exception
{

	public ScheduleException (String message)
	{
		super (message);
	}

}
