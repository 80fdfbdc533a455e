/*
 * Describes an installed package by name, version, debuggable flag and the set of SHA-512 hashes
 * of its signing signatures. The PackageInfo constructor hashes each signature through
 * hashSignatures before delegating to the field constructor. equals and hashCode use all four
 * values and treat the signature set as unordered, so two instances holding the same hashes in any
 * order are equal.
 */
package app.core;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

public class AppSignatureInfo {
    public final Boolean debuggable;
    public final String packageName;
    public final Set<String> signatures;
    public final String versionName;

    public AppSignatureInfo(PackageInfo packageInfo, boolean debuggable) {
        this(packageInfo.packageName, hashSignatures(packageInfo.signatures), packageInfo.versionName, debuggable);
    }

    public AppSignatureInfo(String packageName, Set<String> signatures, String versionName, boolean debuggable) {
        this.packageName = packageName;
        this.signatures = signatures;
        this.versionName = versionName;
        // Boolean.valueOf returns the shared TRUE or FALSE instance, which lets equals compare
        // debuggable with == by value.
        this.debuggable = Boolean.valueOf(debuggable);
    }

    // SHA-512 of the signature, encoded as URL-safe Base64 without line wrapping
    public static String hashSignature(Signature signature) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            byte[] sigBytes = signature.toByteArray();
            digest.update(sigBytes, 0, sigBytes.length);
            return Base64.encodeToString(digest.digest(), 10);
        } catch (NoSuchAlgorithmException e) {
            // The checked exception becomes an unchecked one, so callers need no try block.
            throw new IllegalStateException("Platform does not supportSHA-512 hashing");
        }
    }

    public static Set<String> hashSignatures(Signature[] signatures) {
        // A HashSet drops duplicate hashes, so two identical signatures contribute one entry.
        Set<String> signatureHashes = new HashSet<>();
        for (Signature sig : signatures) {
            signatureHashes.add(hashSignature(sig));
        }
        return signatureHashes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!(o instanceof AppSignatureInfo)) {
            return false;
        }
        AppSignatureInfo other = (AppSignatureInfo) o;
        if (this.packageName.equals(other.packageName) && this.versionName.equals(other.versionName) && this.debuggable == other.debuggable && this.signatures.equals(other.signatures)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 92821 and lets int overflow wrap; for example,
        // hashes p and v with debuggable true give (p*92821+v)*92821+1 before the signature term
        // is added.
        int result = (((this.packageName.hashCode() * 92821) + this.versionName.hashCode()) * 92821) + (this.debuggable.booleanValue() ? 1 : 0);
        int sigHash = 0;
        // Summing the hashes makes the result independent of iteration order, consistent with Set
        // equality in equals.
        for (String sig : this.signatures) {
            sigHash += sig.hashCode();
        }
        result = (result * 92821) + sigHash;
        return result;
    }
}
