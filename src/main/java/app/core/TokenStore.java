/*
 * Keeps a 256-bit AES key in ProfilePreferences, stored only after RSA encryption with a key pair
 * held in the Android keystore under the given alias. A 16-byte IV is stored the same way, wrapped
 * on first use. encrypt and decrypt each read the wrapped key, unwrap it with the keystore private
 * key, run AES/CBC with the stored IV, and move data as Base64 text. The constructor must create
 * the key pair before it wraps a new AES key, because every RSA step looks up the keystore entry.
 * Failures are logged and yield "" or null instead of exceptions.
 */
package app.core;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * Encrypts strings with an AES key. The AES key and the IV are kept in preferences,
 * wrapped with an RSA key pair from the Android keystore.
 */
public class TokenStore {

    private static final String TAG = "yYKcKafwVf";

    private String aesKeyAlias;
    private String ivAlias;
    private String alias;
    private ProfilePreferences prefs;

    public TokenStore(Context context, String alias) {
        this.alias = alias;
        // Example: alias "token" gives the preference keys "aes_key_token" and
        // "aes_key_token_initialVector".
        aesKeyAlias = "aes_key_" + alias;
        ivAlias = aesKeyAlias + "_initialVector";
        prefs = new ProfilePreferences(context);

        // This must come first, because rsaEncrypt below needs the keystore entry; without it
        // nothing would be stored.
        createKeyPairIfMissing(context);

        byte[] encryptedSecretKeyBytes = prefs.getBytes(aesKeyAlias);
        // A stored key is reused across instances. If generating or wrapping fails, nothing is
        // stored, and the next construction tries again.
        if (encryptedSecretKeyBytes == null || encryptedSecretKeyBytes.length == 0) {
            SecretKey secretKey = generateAesKey();
            if (secretKey != null) {
                byte[] encodedSecretKey = secretKey.getEncoded();
                byte[] encryptedSecretKey = rsaEncrypt(encodedSecretKey);
                if (encryptedSecretKey != null) {
                    prefs.putBytes(aesKeyAlias, encryptedSecretKey);
                }
            }
        }

    }

    /**
     * Returns null when the entry is missing or any step throws, including a cast failure if the
     * alias holds a different kind of entry.
     */
    synchronized byte[] rsaDecrypt(byte[] encrypted) {
        byte[] decrypted = null;
        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) getKeyEntry();
            Cipher c  = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            if (privateKeyEntry != null) {
                c.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
                decrypted = c.doFinal(encrypted);
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return decrypted;
    }

    private synchronized byte[] rsaEncrypt(byte[] secret) {
        byte[] encrypted = null;
        if (secret != null) {
            try {
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) getKeyEntry();
                Cipher c  = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                if (privateKeyEntry != null) {
                    // Wraps with the public key from the entry's certificate, so only the keystore
                    // private key can unwrap it.
                    c.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
                    encrypted = c.doFinal(secret);
                }
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        return encrypted;
    }

    private KeyStore openKeyStore() {
        KeyStore keyStore = null;
        try {
            // A fresh keystore instance is opened and loaded on every call. Loading with null is
            // the required step before the Android keystore can be read, and any failure returns
            // null.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return keyStore;
    }

    private KeyStore.Entry getKeyEntry() {
        // A null alias yields no entry, which makes both RSA helpers return null.
        if (alias == null) {
            return null;
        }
        KeyStore keyStore = openKeyStore();
        if (keyStore == null) {
            return null;
        }
        KeyStore.Entry keyEntry = null;
        try {
            keyEntry = keyStore.getEntry(alias, null);
        } catch (KeyStoreException | UnrecoverableEntryException | NoSuchAlgorithmException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return keyEntry;
    }

    public synchronized String encrypt(String input) {
        // Empty input returns "" without touching any key. A "" result therefore means either
        // empty input or a failure along the way.
        if (input.isEmpty()) {
            return "";
        }
        String result = "";
        byte[] encryptedSecretKeyBytes = prefs.getBytes(aesKeyAlias);

        if (encryptedSecretKeyBytes == null || encryptedSecretKeyBytes.length == 0) {
            return "";
        } else {
            byte[] secretKeyBytes = rsaDecrypt(encryptedSecretKeyBytes);
            if (secretKeyBytes == null || secretKeyBytes.length == 0) {
                return "";
            }
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                SecretKey key = new SecretKeySpec(secretKeyBytes, "AES");
                // The IV comes from preferences, so encrypt and decrypt use the same IV for a
                // given alias.
                IvParameterSpec iv = getIv();
                cipher.init(Cipher.ENCRYPT_MODE, key, iv);
                byte[] encrypted = cipher.doFinal(input.getBytes("UTF-8"));
                // Base64.DEFAULT may insert line breaks, and decrypt's Base64.decode accepts them.
                result = Base64.encodeToString(encrypted, Base64.DEFAULT);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }

        return result;
    }

    public synchronized String decrypt(String input) {

        if (input.isEmpty()) {
            return "";
        }
        String result = "";
        byte[] encryptedSecretKeyBytes = prefs.getBytes(aesKeyAlias);

        if (encryptedSecretKeyBytes == null || encryptedSecretKeyBytes.length == 0) {
            return "";
        } else {
            byte[] secretKeyBytes = rsaDecrypt(encryptedSecretKeyBytes);
            if (secretKeyBytes == null || secretKeyBytes.length == 0) {
                return "";
            }
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                SecretKey key = new SecretKeySpec(secretKeyBytes, "AES");
                IvParameterSpec iv = getIv();
                cipher.init(Cipher.DECRYPT_MODE, key, iv);
                // Malformed Base64, a wrong key or bad padding throws here; the error is logged
                // and "" is returned.
                byte[] decrypted = cipher.doFinal(Base64.decode(input.getBytes("UTF-8"), Base64.DEFAULT));
                result = new String(decrypted, "UTF-8");
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        return result;
    }

    /**
     * Returns null if the AES generator is unavailable. The constructor then stores nothing.
     */
    public static SecretKey generateAesKey() {
        KeyGenerator keyGenerator;
        SecureRandom random = new SecureRandom();
        SecretKey secretKey = null;
        try {
            keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(256, random);
            secretKey = keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return secretKey;
    }

    public IvParameterSpec getIv() {
        byte[] iv = prefs.getBytes(ivAlias);

        // On first use, 16 random bytes, one AES block, are created, wrapped with RSA and stored.
        if (iv == null || iv.length == 0) {
            byte[] newIv = new byte[16];
            SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(newIv);
            iv = rsaEncrypt(newIv);
            prefs.putBytes(ivAlias, iv);
        }
        // Preferences only ever hold the wrapped form, so the IV is unwrapped on every call, even
        // right after it is created.
        iv = rsaDecrypt(iv);
        return new IvParameterSpec(iv);
    }

    private synchronized void createKeyPairIfMissing(Context context) {
        KeyStore keyStore = openKeyStore();
        if (keyStore != null) {
            try {
                // A pair is generated only when the alias is absent. Its certificate is valid for
                // ten years from now, with serial 1 and a subject made from the alias and the
                // package name.
                if (!keyStore.containsAlias(alias)) {
                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    end.add(Calendar.YEAR, 10);
                    KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                            .setAlias(alias)
                            .setSubject(new X500Principal(String.format("CN=%s, OU=%s", alias, context.getPackageName())))
                            .setSerialNumber(BigInteger.ONE)
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .build();
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                    generator.initialize(spec);
                    generator.generateKeyPair();
                }
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

}
