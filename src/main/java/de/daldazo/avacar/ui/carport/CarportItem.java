/*
 * Immutable pair of a row label and its display text; the display text may be null.
 */
package de.daldazo.avacar.ui.carport;

public class CarportItem
{
	private String description;
	private String value;

	public CarportItem(String description, String value)
	{
		this.description = description;
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	public String getDescription()
	{
		return description;
	}
}
