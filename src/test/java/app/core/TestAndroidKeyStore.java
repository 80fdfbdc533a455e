package app.core;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test-only JCA provider named "AndroidKeyStore" (Robolectric has none): an in-memory key store
 * whose RSA key pairs are made by the JDK, for KeystoreCipher and TokenStore.
 */
public final class TestAndroidKeyStore extends Provider {

    /**
     * Shared by every Store and Generator this provider creates, and dropped with the provider
     * when install() runs again.
     */
    private final Map<String, KeyPair> pairs = new ConcurrentHashMap<>();

    private TestAndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "test key store");
        // Overriding newInstance hands each KeyStore.getInstance("AndroidKeyStore") a Store bound
        // to this provider's map, instead of building the class named here by reflection.
        putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Store(pairs);
            }
        });
        // Registered as "RSA" here, so KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
        // yields a Generator that writes into the same map.
        putService(new Service(this, "KeyPairGenerator", "RSA", Generator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Generator(pairs);
            }
        });
    }

    /** Installs a fresh, empty key store in place of any earlier one. */
    public static void install() {
        // Security.addProvider does nothing while a provider of the same name is installed, so
        // without this removal the old store and its pairs would stay.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new TestAndroidKeyStore());
    }

    /** Puts an RSA key pair under alias in the installed store, as a device store that already holds the app's pair. */
    public static void holdKeyPair(String alias) throws Exception {
        // SunRsaSign is named so the pair comes from the JDK rather than from this provider's
        // Generator, which needs an alias spec.
        KeyPairGenerator jdk = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        // install() must have run first; otherwise the provider lookup gives another provider or
        // null and the line below fails.
        jdk.initialize(2048);
        ((TestAndroidKeyStore) Security.getProvider("AndroidKeyStore")).pairs.put(alias, jdk.generateKeyPair());
    }

    /** A certificate that only carries the pair's public key. */
    private static final class PublicKeyCertificate extends Certificate {
        private final PublicKey key;

        PublicKeyCertificate(PublicKey key) {
            // The reported type is X.509, though getEncoded below returns only the public key's
            // encoding.
            super("X.509");
            this.key = key;
        }

        @Override
        public byte[] getEncoded() {
            return key.getEncoded();
        }

        /**
         * Accepts any key without checking a signature.
         */
        @Override
        public void verify(PublicKey key) {
        }

        @Override
        public void verify(PublicKey key, String sigProvider) {
        }

        @Override
        public String toString() {
            return "test certificate " + key;
        }

        @Override
        public PublicKey getPublicKey() {
            return key;
        }
    }

    private static final class Generator extends KeyPairGeneratorSpi {
        private final Map<String, KeyPair> pairs;
        private String alias;

        Generator(Map<String, KeyPair> pairs) {
            this.pairs = pairs;
        }

        @Override
        public void initialize(int keysize, SecureRandom random) {
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            // The alias comes from the newer KeyGenParameterSpec or the older
            // KeyPairGeneratorSpec; any other spec is rejected, so the generator needs one of them
            // before generateKeyPair.
            if (params instanceof KeyGenParameterSpec) {
                alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
            } else if (params instanceof KeyPairGeneratorSpec) {
                alias = ((KeyPairGeneratorSpec) params).getKeystoreAlias();
            } else {
                throw new InvalidAlgorithmParameterException("no key store alias");
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator jdk = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                jdk.initialize(2048);
                KeyPair pair = jdk.generateKeyPair();
                // Storing under the alias makes the pair readable through Store at once and
                // replaces any pair held under that alias.
                pairs.put(alias, pair);
                return pair;
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static final class Store extends KeyStoreSpi {
        private final Map<String, KeyPair> pairs;

        Store(Map<String, KeyPair> pairs) {
            this.pairs = pairs;
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = pairs.get(alias);
            return pair == null ? null : pair.getPrivate();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[] {certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyPair pair = pairs.get(alias);
            return pair == null ? null : new PublicKeyCertificate(pair.getPublic());
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // The date is the time of the query, not the time the pair was stored.
            return pairs.containsKey(alias) ? new Date() : null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Only the public key of the first certificate is kept, so the chain must hold at
            // least one certificate.
            pairs.put(alias, new KeyPair(chain[0].getPublicKey(), (PrivateKey) key));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            pairs.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(pairs.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return pairs.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return pairs.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every entry is a key pair, so an alias is a key entry exactly when it is present,
            // and certificate entries never exist.
            return pairs.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(java.io.OutputStream stream, char[] password) {
        }

        /**
         * Does nothing because the entries already sit in the shared map, so KeyStore.load(null)
         * only marks the store as loaded.
         */
        @Override
        public void engineLoad(java.io.InputStream stream, char[] password) {
        }
    }
}
