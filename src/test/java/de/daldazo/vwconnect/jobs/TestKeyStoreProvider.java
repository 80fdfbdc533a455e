package de.daldazo.vwconnect.jobs;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Test-only JCA provider named "AndroidKeyStore" (Robolectric has none): an in-memory key store and an RSA
 * key-pair generator that takes a KeyGenParameterSpec and stores the pair under its alias, as the device's
 * keystore does. Keys are ordinary JDK RSA keys, so the app's RSA/AES ciphers work on them unchanged.
 */
public final class TestKeyStoreProvider extends Provider {
    private static final Map<String, Object[]> ENTRIES = new HashMap<>();

    public TestKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "test-only in-memory AndroidKeyStore");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
    }

    /** Puts a fresh provider in place (Robolectric gives each test class its own class loader). */
    public static void install() {
        Security.removeProvider("AndroidKeyStore");
        synchronized (ENTRIES) {
            ENTRIES.clear();
        }
        Security.addProvider(new TestKeyStoreProvider());
    }

    /** Puts an RSA key pair under alias, as a device keystore that already holds the app's pair. */
    public static void holdKeyPair(String alias) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        synchronized (ENTRIES) {
            ENTRIES.put(alias, new Object[]{pair.getPrivate(), new KeyCertificate(pair.getPublic())});
        }
    }

    /** A certificate that carries only the public key. */
    static final class KeyCertificate extends Certificate {
        private final PublicKey key;

        KeyCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        @Override public byte[] getEncoded() { return key.getEncoded(); }
        @Override public void verify(PublicKey k) { }
        @Override public void verify(PublicKey k, String sigProvider) { }
        @Override public String toString() { return "test certificate"; }
        @Override public PublicKey getPublicKey() { return key; }
    }

    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private String alias;
        private int size = 2048;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            size = keysize;
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            if (spec.getKeySize() > 0) {
                size = spec.getKeySize();
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                generator.initialize(size);
                KeyPair pair = generator.generateKeyPair();
                synchronized (ENTRIES) {
                    ENTRIES.put(alias, new Object[]{pair.getPrivate(), new KeyCertificate(pair.getPublic())});
                }
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {
        private static Object[] entry(String alias) {
            synchronized (ENTRIES) {
                return ENTRIES.get(alias);
            }
        }

        @Override public Key engineGetKey(String alias, char[] password) {
            Object[] e = entry(alias);
            return e == null ? null : (Key) e[0];
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) {
            Object[] e = entry(alias);
            return e == null || e[1] == null ? null : new Certificate[]{(Certificate) e[1]};
        }
        @Override public Certificate engineGetCertificate(String alias) {
            Object[] e = entry(alias);
            return e == null ? null : (Certificate) e[1];
        }
        @Override public Date engineGetCreationDate(String alias) { return entry(alias) == null ? null : new Date(); }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            synchronized (ENTRIES) {
                ENTRIES.put(alias, new Object[]{key, chain == null || chain.length == 0 ? null : chain[0]});
            }
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            synchronized (ENTRIES) {
                ENTRIES.put(alias, new Object[]{null, cert});
            }
        }
        @Override public void engineDeleteEntry(String alias) {
            synchronized (ENTRIES) {
                ENTRIES.remove(alias);
            }
        }
        @Override public Enumeration<String> engineAliases() {
            synchronized (ENTRIES) {
                return Collections.enumeration(new java.util.ArrayList<>(ENTRIES.keySet()));
            }
        }
        @Override public boolean engineContainsAlias(String alias) { return entry(alias) != null; }
        @Override public int engineSize() {
            synchronized (ENTRIES) {
                return ENTRIES.size();
            }
        }
        @Override public boolean engineIsKeyEntry(String alias) { Object[] e = entry(alias); return e != null && e[0] != null; }
        @Override public boolean engineIsCertificateEntry(String alias) { Object[] e = entry(alias); return e != null && e[0] == null; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }
}
