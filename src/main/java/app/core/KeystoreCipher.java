/*
 * Encrypts and decrypts strings with an AES key that is stored on disk only in RSA-wrapped form;
 * the RSA pair lives in the Android keystore under the given alias. The constructor makes sure the
 * RSA pair exists and, when SecurePrefs holds no wrapped AES key yet, generates a 256-bit key and
 * stores it RSA-encrypted. encrypt and decrypt each unwrap that key, load the IV through loadIv
 * and run AES/CBC, with Base64 text on the encrypted side. loadIv creates, wraps and stores a
 * random 16-byte IV on first use and reuses it afterwards. Failures are logged and surface as null
 * bytes or an empty string rather than as exceptions.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class KeystoreCipher {
    private static final String TAG = "o3uRb2ihCR";

    private final String alias;
    private final String aesKeyAlias;
    private final String ivAlias;
    /**
     * Holds the RSA-encrypted AES key and IV; without these entries, or without the keystore pair,
     * earlier ciphertexts can no longer be decrypted.
     */
    private final SecurePrefs prefs;
    private final Context context;

    public KeystoreCipher(final Context context, final String alias) {
        this.alias = alias;
        // The alias also prefixes both SecurePrefs keys: an alias "x" stores its wrapped AES key
        // under "aes_key_x" and its wrapped IV under "aes_key_x_initialVector".
        aesKeyAlias = "aes_key_" + alias;
        ivAlias = aesKeyAlias + "_initialVector";
        prefs = new SecurePrefs(context);
        this.context = context;

        // The pair must exist before the AES key is wrapped below, because encryptWithRsa reads
        // the public key from the keystore.
        generateKeyPair(context, false);
        byte[] aesKey = prefs.getBytes(aesKeyAlias);

        // Runs only when no wrapped key is stored. If generation or wrapping fails, nothing is
        // written, so encrypt and decrypt return "" and the next construction tries again.
        if (aesKey == null || aesKey.length == 0) {
            // generate AES key
            String generateMsg = "Generate new aes key";
            LogFacade.logInfo(TAG, generateMsg);
            SecretKey sk = generateAesKey();
            String encryptMsg;
            if (sk != null) {
                byte[] encoded = sk.getEncoded();
                byte[] encrypted = encryptWithRsa(encoded);
                if (encrypted != null) {
                    prefs.putBytes(aesKeyAlias, encrypted);
                } else {
                    encryptMsg = "Encryption of aes key failed";
                    LogFacade.logWarning(TAG, encryptMsg);
                }
            } else {
                generateMsg = "Generation of aes key failed";
                LogFacade.logWarning(TAG, generateMsg);
            }
        }
    }

    /**
     * Returns the public and private key stored under alias, or null when the alias is null, the
     * keystore can't be obtained, either half is missing, or one of the listed keystore exceptions
     * is thrown.
     */
    private KeyPair getKeyPair() {
        KeyPair kp = null;
        if (alias == null) {
            return null;
        }

        KeyStore ks = getKeyStore();
        if (ks == null) {
            return null;
        }

        try {
            final PrivateKey privateKey;
            PublicKey publicKey;

            // Below API 28 the pair is read as one PrivateKeyEntry; from 28 on, the private key
            // and the certificate are read separately, with the entry as a fallback for the
            // certificate.
            if (Build.VERSION.SDK_INT < 28) {
                KeyStore.PrivateKeyEntry prvk = (KeyStore.PrivateKeyEntry) ks.getEntry(alias, null);
                privateKey = prvk.getPrivateKey();
                if (privateKey != null) {
                    publicKey = prvk.getCertificate().getPublicKey();
                } else {
                    publicKey = null;
                }
            } else {
                privateKey = (PrivateKey) ks.getKey(alias, null);
                if(privateKey == null){
                    publicKey = null;
                }else {
                    // read the certificate through the entry when it cannot be read directly
                    try {
                        publicKey = ks.getCertificate(alias).getPublicKey();
                    } catch (Exception e) {
                        // The pair is kept under the same alias, so an AES key and IV encrypted
                        // with it stay decryptable.
                        KeyStore.Entry entry = ks.getEntry(alias, null);
                        if (entry instanceof KeyStore.PrivateKeyEntry
                                && ((KeyStore.PrivateKeyEntry) entry).getCertificate() != null) {
                            publicKey = ((KeyStore.PrivateKeyEntry) entry).getCertificate().getPublicKey();
                        } else {
                            publicKey = null;
                        }
                        LogFacade.logDebug(TAG, e.getMessage());
                    }
                }
            }

            if (privateKey != null && publicKey != null) {
                return new KeyPair(publicKey, privateKey);
            }

        } catch (KeyStoreException | UnrecoverableEntryException | NoSuchAlgorithmException e) {
            LogFacade.logError(TAG, e);
        }
        return kp;
    }

    /**
     * Opens the AndroidKeyStore provider and logs exceptions instead of throwing them; callers
     * treat a null result as no keystore.
     */
    private KeyStore getKeyStore() {
        KeyStore ks = null;
        try {
            ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
        } catch (Exception e) {
            LogFacade.logError(TAG, e);
        }
        return ks;
    }

    /**
     * The IV is generated once per alias and then reused by every encrypt and decrypt call, so
     * both directions must see the same stored value. It is stored RSA-wrapped and unwrapped again
     * on each call.
     */
    private IvParameterSpec loadIv() {
        byte[] crypted_iv = prefs.getBytes(ivAlias);
        if (crypted_iv == null || crypted_iv.length == 0) {
            // generate and save new IV
            byte[] iv = new byte[16];
            SecureRandom sr = new SecureRandom();
            sr.nextBytes(iv);
            crypted_iv = encryptWithRsa(iv);
            prefs.putBytes(ivAlias, crypted_iv);
        }
        byte[] decrypted_iv = decryptWithRsa(crypted_iv);
        return new IvParameterSpec(decrypted_iv);
    }

    /**
     * Creates an RSA pair in the keystore when alias is absent or forceDelete is true, so repeated
     * construction keeps the existing pair. The pair allows encryption and decryption with PKCS#1
     * v1.5 padding, matching the RSA/ECB/PKCS1Padding cipher used below, and is valid for ten
     * years from generation; exceptions are logged.
     */
    private synchronized KeyPair generateKeyPair(final Context context, final boolean forceDelete) {
        KeyPair kp = null;
        KeyStore keyStore = getKeyStore();
        if (keyStore != null) {
            try {
                if (!keyStore.containsAlias(alias) || forceDelete) {
                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    end.add(Calendar.YEAR, 10);

                    // The certificate subject combines the alias with the app package name, as
                    // CN=alias, OU=package.
                    X500Principal principal = new X500Principal(String.format("CN=%s, OU=%s", alias, context.getPackageName()));
                    KeyGenParameterSpec spec =
                            new KeyGenParameterSpec.Builder(alias,
                                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                    .setCertificateSubject(principal)
                                    // Specify the digests that we want to explicitly support
                                    .setDigests("SHA-256", "SHA-512")
                                    // Override the default RSA padding mode to also include RSA v1.5.
                                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                                    .setCertificateSerialNumber(BigInteger.ONE)
                                    .setKeyValidityStart(start.getTime())
                                    .setKeyValidityEnd(end.getTime())
                                    .build();

                    KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");

                    keyPairGenerator.initialize(spec);
                    kp = keyPairGenerator.generateKeyPair();
                }
            } catch (Exception e) {
                LogFacade.logError(TAG, e);
            }
        }
        // Null whenever no new pair was generated, including when one already existed. The
        // constructor ignores the result.
        return kp;
    }

    /**
     * Wraps small values, here the 32-byte AES key and the 16-byte IV, with the keystore public
     * key; returns null for null input, a missing pair or any exception.
     */
    private synchronized byte[] encryptWithRsa(byte[] inputBytes) {
        if (inputBytes == null) {
            String inputMissing = "Nothing to encrypt - argument is empty";
            LogFacade.logWarning(TAG, inputMissing);
            return null;
        }
        byte[] encryptedBytes = null;

        try {
            KeyPair kp = getKeyPair();
            if (kp != null) {
                PublicKey publicKey = kp.getPublic();
                if (publicKey != null) {
                    Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    c.init(Cipher.ENCRYPT_MODE, publicKey);
                    encryptedBytes = c.doFinal(inputBytes);
                } else {
                    String entryError = "Private key Entry was null!";
                    LogFacade.logWarning(TAG, entryError);
                }
            }
        } catch (Exception e) {
            LogFacade.logError(TAG, e);
        }
        return encryptedBytes;
    }

    // create AES key
    private static SecretKey generateAesKey() {
        SecureRandom sr = new SecureRandom();
        try {
            KeyGenerator kg = KeyGenerator.getInstance("AES");
            kg.init(256, sr);
            return kg.generateKey();
        } catch (NoSuchAlgorithmException e) {
            LogFacade.logError(TAG, e);
        }
        return null;
    }

    /**
     * Unwraps bytes produced by encryptWithRsa using the keystore private key; returns null for a
     * missing pair or any exception, including bytes that were wrapped under another pair.
     */
    synchronized byte[] decryptWithRsa(byte[] encryptedBytes) {
        byte[] decryptedBytes = null;

        try {
            KeyPair kp = getKeyPair();
            if (kp != null) {
                PrivateKey privateKey = kp.getPrivate();
                if (privateKey != null) {
                    Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    c.init(Cipher.DECRYPT_MODE, privateKey);
                    decryptedBytes = c.doFinal(encryptedBytes);
                } else {
                    String entryError = "Private key Entry was null!";
                    LogFacade.logWarning(TAG, entryError);
                }
            }
        } catch (Exception e) {
            LogFacade.logError(TAG, e);
        }
        return decryptedBytes;
    }

    /**
     * Unwraps the AES key, encrypts the UTF-8 bytes with AES/CBC/PKCS5Padding and the stored IV,
     * and returns Base64 text in DEFAULT mode, which breaks long output across lines. Returns ""
     * for empty input, a missing or unwrappable key, or a cipher error.
     */
    public synchronized String encrypt(String plainText) {
        if (plainText.isEmpty()) {
            String inputMissing = "Nothing to encrypt - argument is empty";
            LogFacade.logWarning(TAG, inputMissing);
            return "";
        }
        String encryptedTxt = "";
        byte[] crypted_aes = prefs.getBytes(aesKeyAlias);
        if (crypted_aes == null || crypted_aes.length == 0) {
            LogFacade.logWarning(TAG, "AES key is null or empty - " + aesKeyAlias);
            return "";
        }

        byte[] aes = decryptWithRsa(crypted_aes);
        if (aes == null || aes.length == 0) {
            LogFacade.logWarning(TAG, "decrypt returned null or an empty string - " + aes);
            return "";
        }
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            Key key = new SecretKeySpec(aes, "AES");
            // On the first encryption for an alias, this call creates and stores the IV.
            c.init(Cipher.ENCRYPT_MODE, key, loadIv());
            encryptedTxt = Base64.encodeToString(c.doFinal(plainText.getBytes("UTF-8")), Base64.DEFAULT);
        } catch (Exception e) {
            LogFacade.logError(TAG, e);
        }
        return encryptedTxt;
    }

    /**
     * Reverses encrypt and so needs the same alias, hence the same wrapped AES key and IV. An
     * empty result can mean either empty plaintext or a failure, and callers can't tell the two
     * apart.
     */
    public synchronized String decrypt(String encryptedText) {
        if (encryptedText.isEmpty()) {
            String inputMissing = "Nothing to decrypt - argument is empty";
            LogFacade.logWarning(TAG, inputMissing);
            return "";
        }
        String decryptedTxt = "";
        byte[] crypted_aes = prefs.getBytes(aesKeyAlias);
        if (crypted_aes == null || crypted_aes.length == 0) {
            LogFacade.logWarning(TAG, "AES key is null or empty - " + aesKeyAlias);
            return "";
        }

        byte[] aes = decryptWithRsa(crypted_aes);
        if (aes == null || aes.length == 0) {
            LogFacade.logWarning(TAG, "decrypt returned null or an empty string - " + aes);
            return "";
        }
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            Key key = new SecretKeySpec(aes, "AES");
            c.init(Cipher.DECRYPT_MODE, key, loadIv());
            // Base64 DEFAULT decoding accepts the line breaks that encrypt's output contains.
            byte[] encrypted_bytes = Base64.decode(encryptedText.getBytes("UTF-8"), Base64.DEFAULT);
            byte[] decrypted_bytes = c.doFinal(encrypted_bytes);
            decryptedTxt = new String(decrypted_bytes, 0, decrypted_bytes.length, "UTF-8");
        } catch (Exception e) {
            LogFacade.logError(TAG, e);
        }
        return decryptedTxt;
    }
}
