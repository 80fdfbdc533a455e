/*
 * Navigation arguments holding one string, xtra_protection_type, read from a Bundle by fromBundle.
 * A missing key falls back to "0", while a key present with a null value is rejected. equals and
 * hashCode compare only that string.
 */
package app.core;

import android.os.Bundle;

import java.util.HashMap;

public class ProtectionLandingFragmentArgs implements androidx.navigation.NavArgs {
	private final HashMap arguments = new HashMap();

	private ProtectionLandingFragmentArgs() {
	}

	public static ProtectionLandingFragmentArgs fromBundle(Bundle bundle) {
		ProtectionLandingFragmentArgs xtraProtectionLandingFragmentArgs =
				new ProtectionLandingFragmentArgs();
		// Sets the class loader before reading, so the bundle can unparcel its contents.
		bundle.setClassLoader(ProtectionLandingFragmentArgs.class.getClassLoader());
		// Example: an empty bundle gives "0", and a bundle mapping the key to "2" gives "2". A key
		// present but mapped to null throws IllegalArgumentException.
		if (bundle.containsKey("xtra_protection_type")) {
			String string = bundle.getString("xtra_protection_type");
			if (string != null) {
				xtraProtectionLandingFragmentArgs.arguments.put("xtra_protection_type", string);
			} else {
				throw new IllegalArgumentException(
						"Argument \"xtra_protection_type\" is marked as non-null but was passed a" +
								" null value.");
			}
		} else {
			xtraProtectionLandingFragmentArgs.arguments.put("xtra_protection_type", "0");
		}
		return xtraProtectionLandingFragmentArgs;
	}

	public String getXtraProtectionType() {
		return (String) arguments.get("xtra_protection_type");
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || ProtectionLandingFragmentArgs.class != obj.getClass()) {
			return false;
		}
		ProtectionLandingFragmentArgs protectionLandingFragmentArgs =
				(ProtectionLandingFragmentArgs) obj;
		// Both objects must agree on whether the key was stored before their values are compared.
		if (arguments.containsKey("xtra_protection_type") !=
				protectionLandingFragmentArgs
						.arguments.containsKey("xtra_protection_type")) {
			return false;
		}
		return getXtraProtectionType() != null ?
				getXtraProtectionType().equals(protectionLandingFragmentArgs.getXtraProtectionType()) :
				protectionLandingFragmentArgs.getXtraProtectionType() == null;
	}

	@Override
	public int hashCode() {
		// 31 plus the string's hash, or just 31 when it is null, which matches equals.
		return (((31) + (getXtraProtectionType() != null ? getXtraProtectionType().hashCode() : 0)));
	}

	@Override
	public String toString() {
		return "ProtectionLandingFragmentArgs{" +
				"xtraProtectionType=" + getXtraProtectionType() +
				"}";
	}
}
