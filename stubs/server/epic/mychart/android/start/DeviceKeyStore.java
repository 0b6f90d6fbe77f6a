/*
 * Stand-in for the device's Android keystore (the "AndroidKeyStore" security provider), which
 * Robolectric does not have. It keeps RSA key pairs by alias, made with the JDK's own generator,
 * for as long as the device runs. Public keys leave it (the JDK's ciphers encrypt with them);
 * private keys stay in it and only its own cipher decrypts with them (OAEP, MGF1 with SHA-1, as
 * Android's keystore does). It asks for no user authentication itself: the device's biometric
 * prompt (Robolectric's) stands before the biometric key's use, as the app calls it.
 */
package epic.mychart.android.start;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

final class DeviceKeyStore extends Provider {

    private static final String NAME = "AndroidKeyStore";
    private static final Map<String, KeyPair> KEYS = new HashMap<>();

    private DeviceKeyStore() {
        super(NAME, "1.0", "The device's keystore (stand-in)");
        putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Store();
            }
        });
        // Only RSA key pairs are made here; Android's keystore also generates EC key pairs and
        // symmetric keys.
        putService(new Service(this, "KeyPairGenerator", "RSA", Generator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Generator();
            }
        });
        // Only this one transformation is served here; Android's keystore also serves RSA with
        // PKCS#1 padding, OAEP with other digests, and symmetric ciphers.
        putService(new Service(this, "Cipher", "RSA/ECB/OAEPWithSHA-256AndMGF1Padding", Decrypter.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Decrypter();
            }
        });
    }

    /** A private key that stays in the keystore: other providers can't use it, only the keystore's own cipher. */
    static final class DeviceKey implements PrivateKey {
        final PrivateKey key;

        DeviceKey(PrivateKey key) {
            this.key = key;
        }

        @Override
        public String getAlgorithm() {
            return key.getAlgorithm();
        }

        @Override
        public String getFormat() {
            return null;
        }

        @Override
        public byte[] getEncoded() {
            return null;
        }
    }

    /** The keystore's decryption with its private keys: OAEP with SHA-256 and, as Android's keystore has it, MGF1 with SHA-1. */
    static final class Decrypter extends CipherSpi {
        private final Cipher cipher;

        Decrypter() {
            try {
                cipher = Cipher.getInstance("RSA/ECB/OAEPPadding", "SunJCE");
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        private void init(int opmode, Key key) throws InvalidKeyException {
            if (opmode != Cipher.DECRYPT_MODE || !(key instanceof DeviceKey)) {
                throw new InvalidKeyException("Only the keystore's own keys decrypt here");
            }
            try {
                // Any parameters passed to init are ignored, so decryption is always OAEP with
                // SHA-256 and MGF1 with SHA-1, whereas Android's keystore takes the main digest
                // from the caller's OAEPParameterSpec.
                cipher.init(opmode, ((DeviceKey) key).key,
                        new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
            } catch (InvalidAlgorithmParameterException e) {
                throw new InvalidKeyException(e);
            }
        }

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            init(opmode, key);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException {
            init(opmode, key);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException {
            init(opmode, key);
        }

        @Override
        protected byte[] engineUpdate(byte[] input, int offset, int len) {
            return cipher.update(input, offset, len);
        }

        @Override
        protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outputOffset) throws ShortBufferException {
            return cipher.update(input, offset, len, output, outputOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int offset, int len) throws IllegalBlockSizeException, BadPaddingException {
            return cipher.doFinal(input, offset, len);
        }

        @Override
        protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outputOffset)
                throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return cipher.doFinal(input, offset, len, output, outputOffset);
        }

        @Override
        protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
            throw new NoSuchAlgorithmException(mode);
        }

        @Override
        protected void engineSetPadding(String padding) throws NoSuchPaddingException {
            throw new NoSuchPaddingException(padding);
        }

        @Override
        protected int engineGetBlockSize() {
            return 0;
        }

        @Override
        protected int engineGetOutputSize(int inputLen) {
            return cipher.getOutputSize(inputLen);
        }

        @Override
        protected byte[] engineGetIV() {
            return null;
        }

        @Override
        protected AlgorithmParameters engineGetParameters() {
            return cipher.getParameters();
        }
    }

    /** A fresh device: its keystore holds no keys yet. */
    static void install() {
        synchronized (KEYS) {
            KEYS.clear();
        }
        Security.removeProvider(NAME);
        Security.addProvider(new DeviceKeyStore());
    }

    /** Makes a key pair under the alias of the app's KeyGenParameterSpec. */
    static final class Generator extends KeyPairGeneratorSpi {
        private String alias;
        private int size = 2048;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            size = keysize;
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            try {
                // Only the alias and key size are read from the spec; purposes, digests, paddings
                // and user-authentication rules are ignored, whereas Android's keystore enforces
                // them whenever the key is used.
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
                size = (Integer) params.getClass().getMethod("getKeySize").invoke(params);
            } catch (ReflectiveOperationException e) {
                throw new InvalidAlgorithmParameterException(e);
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                rsa.initialize(size);
                KeyPair pair = rsa.generateKeyPair();
                synchronized (KEYS) {
                    KEYS.put(alias, pair);
                }
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The keystore's entries: one private key and its public key's certificate per alias. */
    static final class Store extends KeyStoreSpi {
        private static KeyPair pair(String alias) {
            synchronized (KEYS) {
                return KEYS.get(alias);
            }
        }

        private static Certificate certificate(PublicKey key) {
            // Android's keystore returns a real self-signed X.509 certificate; this one encodes
            // only the public key, and its verify methods accept any key without checking.
            return new Certificate("X.509") {
                @Override
                public byte[] getEncoded() {
                    return key.getEncoded();
                }

                @Override
                public void verify(PublicKey k) {
                }

                @Override
                public void verify(PublicKey k, String sigProvider) {
                }

                @Override
                public String toString() {
                    return "Device key certificate (" + key.getAlgorithm() + ")";
                }

                @Override
                public PublicKey getPublicKey() {
                    return key;
                }
            };
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            KeyPair pair = pair(alias);
            return pair == null ? null : new KeyStore.PrivateKeyEntry(new DeviceKey(pair.getPrivate()), new Certificate[] { certificate(pair.getPublic()) });
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = pair(alias);
            return pair == null ? null : new DeviceKey(pair.getPrivate());
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[] { certificate };
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyPair pair = pair(alias);
            return pair == null ? null : certificate(pair.getPublic());
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // A fresh date is returned on every call, whereas Android's keystore returns the time
            // the entry was created.
            return pair(alias) == null ? null : new Date();
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Android's keystore accepts imported keys and trusted certificates; this stub refuses
            // every entry it did not generate itself.
            throw new UnsupportedOperationException("keys are made in the keystore");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made in the keystore");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("keys are made in the keystore");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            synchronized (KEYS) {
                KEYS.remove(alias);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (KEYS) {
                return Collections.enumeration(new ArrayList<>(KEYS.keySet()));
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return pair(alias) != null;
        }

        @Override
        public int engineSize() {
            synchronized (KEYS) {
                return KEYS.size();
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            synchronized (KEYS) {
                for (Map.Entry<String, KeyPair> e : KEYS.entrySet()) {
                    if (e.getValue().getPublic().equals(cert.getPublicKey())) {
                        return e.getKey();
                    }
                }
            }
            return null;
        }

        /**
         * Both calls do nothing here, whereas Android's keystore refuses to be written to a stream
         * and rejects a non-null input stream on load.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}
