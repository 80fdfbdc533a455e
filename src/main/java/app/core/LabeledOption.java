/*
 * Holds a reference key, label, localized label, name and position index for one option; values
 * are set only through the constructors, as no setters exist, and are read back through the
 * getters or toString.
 */
package app.core;

public class LabeledOption
{

	private String referenceKey = ""; // this is the reference key
	private String label = "";
	private String name = "";
	private String localizedLabel = "";
	private int index;

	public LabeledOption (String _referenceKey, String _label, String _localizedLabel, String _name)
	{
		// Delegates with index -1, which getIndex returns for options built without a position.
		this (_referenceKey, _label, _localizedLabel, _name, -1);
	}

	public LabeledOption (String _referenceKey, String _label, String _localizedLabel, String _name, int _index)
	{
	this.referenceKey = _referenceKey;
	this.label = _label;
	this.name = _name;
	this.localizedLabel = _localizedLabel;
	this.index = _index;
	}

	public String getLabel ()
	{
		return label;
	}

	public String getLocalizedLabel ()
	{
		return localizedLabel;
	}

	public int getIndex ()
	{
		return index;
	}

	public String getReferenceKey(){
		return referenceKey;
	}

	@Override public String toString ()
	{
		return LabeledOption.class.getSimpleName () + " referenceKey: " + referenceKey + "; label: " + label
			+ "; localizedLabel: " + localizedLabel + "; name: " + name;
	}

}
