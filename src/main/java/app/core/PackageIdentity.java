/*
 * Identifies a package by its name, its version, a debuggable flag and the set of hashes of its
 * signing signatures, so two identities can be compared or used as hash keys. Each signature is
 * hashed with SHA-512 and Base64-encoded. Both equals and hashCode cover all four fields.
 */
package app.core;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

public class PackageIdentity
{
    public PackageIdentity(PackageInfo pi, boolean debuggable)
    {
        this(pi.packageName, hashSignatures(pi.signatures), pi.versionName, debuggable);
    }

    public PackageIdentity(String packageName, Set<String> signatureHashes, String versionName, boolean debuggable)
    {
        this.packageName = packageName;
        this.signatureHashes = signatureHashes;
        this.versionName = versionName;
        this.debuggable = debuggable;
    }

    @SuppressWarnings("deprecation")
    public static String sha512Hash(Signature sig)
    {
        try
        {
            MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
            byte[] hash = sha512.digest(sig.toByteArray());

            // URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP leaves out line
            // breaks. The 64-byte digest therefore becomes a single 88-character string.
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException("Platform does not support"
                    + "SHA-512 hashing");
        }
    }

    public static Set<String> hashSignatures(Signature[] signatures)
    {
        // A set is used, so identical signatures collapse into one entry and their order does not
        // matter. An empty array yields an empty set.
        Set<String> hashString = new HashSet<>();
        for (Signature sig : signatures)
        {
            hashString.add(sha512Hash(sig));
        }

        return hashString;
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }
        if (other == null || !(other instanceof PackageIdentity))
        {
            return false;
        }
        PackageIdentity pi = (PackageIdentity) other;
        if (!packageName.equals(pi.packageName))
        {
            return false;
        }
        if (!versionName.equals(pi.versionName))
        {
            return false;
        }
        if (debuggable != pi.debuggable)
        {
            return false;
        }
        // The signature sets are compared as sets, so the order of the package's signature array
        // has no effect on equality.
        if (!signatureHashes.equals(pi.signatureHashes))
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        final int p = 92821;
        int z = 0;

        z = p * z + packageName.hashCode();
        z = p * z + versionName.hashCode();
        z = p * z + (debuggable ? 1 : 0);

        // The signature hashes are summed rather than chained with p, so the result does not
        // depend on the set's iteration order. This matches the set equality used in equals, and
        // int overflow simply wraps.
        int sigHash = 0;
        for (String s : signatureHashes)
        {
            sigHash += s.hashCode();
        }
        z = p * z + sigHash;

        return z;
    }

    public final String packageName;
    public final String versionName;
    public final Set<String> signatureHashes;
    public final Boolean debuggable;
}
