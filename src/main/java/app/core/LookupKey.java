/*
 * Immutable key pairing a string with an index, compared by value for use in hash-based
 * collections.
 */
package app.core;

public class LookupKey {

	public final String key;
	public final int index;
	
	public LookupKey(String key, int index){
		this.key = key;
		this.index = index;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		
		if (!(obj instanceof LookupKey))
			return false;
		
		LookupKey other = (LookupKey)obj;
		
		if (this.index != other.index)
			return false;
		
		// key is dereferenced without a check, so a null key makes equals and hashCode throw
		// NullPointerException.
		return this.key.equals(other.key);
	}

	@Override
	public int hashCode() {
		// Example: key "a" (hash 97) with index 2 gives 97 * 31 + 2 = 3009.
		return key.hashCode() * 31 + index;
	}
	
	
}
