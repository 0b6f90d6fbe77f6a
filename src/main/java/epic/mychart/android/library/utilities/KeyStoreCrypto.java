package epic.mychart.android.library.utilities;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Optional;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import lombok.SneakyThrows;

/**
 * Wrapper around asymmetric encryption backed by the Android keystore.
 *
 */
public class KeyStoreCrypto {

  /**
   * Shared between createKeyPair and getKeyStore; once set, later calls reuse the same instance.
   */
  private static KeyStore keyStore;
  /**
   * Cached by getKeyPairGenerator so the provider lookup runs at most once per process.
   */
  private static KeyPairGenerator keyPairGenerator;

  /**
   * Create a keypair in the android keystore with the provided {@code keyAlias}
   * @param keyAlias The alias to associate with the new key pair
   * @param isBiometric True if the keypair requires authentication to use. False otherwise
   */
  @SneakyThrows
  public static void createKeyPair(String keyAlias, boolean isBiometric) {
    try {
      // The keystore must be loaded before any alias query, so the load below is required even on
      // a cached instance.
      keyStore = getKeyStore();
      keyStore.load(null);

      // An existing alias is left untouched, so calling this twice never replaces the pair or
      // changes its biometric flags.
      if (keyStore.containsAlias(keyAlias)) return;

      keyPairGenerator = getKeyPairGenerator();

      // Decryption ciphers come from getCipher, so block mode, padding and digests here must stay
      // compatible with its transformation string, or cipher init fails.
      KeyGenParameterSpec.Builder keyGenParamSpec = new KeyGenParameterSpec
          .Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
          .setBlockModes("ECB")
          .setEncryptionPaddings("OAEPPadding")
          .setDigests("SHA-256", "SHA-512")
          .setKeySize(2048);

      // the biometric flags follow isBiometric
      keyGenParamSpec.setInvalidatedByBiometricEnrollment(isBiometric);

      // When true, the private key can only be used after the user authenticates, so
      // getBiometricCipher is the path for decrypting with it.
      keyGenParamSpec.setUserAuthenticationRequired(isBiometric);

      keyPairGenerator.initialize(keyGenParamSpec.build());
      keyPairGenerator.generateKeyPair();
    } catch (Exception e) {
      // Every failure, including generator lookup, is wrapped with the alias for context.
      throw new Exception("Failed to create keypair " + keyAlias, e);
    }
  }

  /**
   * Decrypt the bytes in {@code data} using the private key identified by {@code keyAlias}. If
   * there is no keypair associated with the key alias, this function will return null.
   * @param keyAlias The key alias identifying the keypair you want to decrypt with
   * @param data The data you would like to decrypt
   * @return The decrypted data
   */
  public static byte[] decrypt(String keyAlias, byte[] data) throws Exception {
    try {
      Cipher cipher = getCipher();
      KeyStore ks = getKeyStore();
      ks.load(null);
      // The cast assumes the alias holds a private key entry; any other entry type throws and is
      // wrapped below.
      KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) ks.getEntry(keyAlias, null);

      // A missing alias gives null rather than an exception, so callers must check the result.
      if (privateKeyEntry == null) return null;
      cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
      byte[] decoded = cipher.doFinal(data);
      return decoded;
    } catch (Exception e) {
      throw new Exception("Unable to decrypt using " + keyAlias + " private key", e);
    }
  }

  /**
   * Decrypt the bytes in {@code data} using the cipher provided through {@code cipher} with
   * {@code keyAlias} as an error message identifier.
   * @param keyAlias The key alias identifying the keypair you want to decrypt with
   * @param data The data you would like to decrypt
   * @param cipher The decryption cipher used in deciphering
   * @return The decrypted data
   */
  public static byte[] decryptWithCipher(String keyAlias, byte[] data, Cipher cipher) throws Exception {
    try {
      // The cipher must already be initialized for decryption, as returned by getBiometricCipher;
      // keyAlias is only used in the error message.
      byte[] decodedData = cipher.doFinal(data);
      return decodedData;
    } catch (Exception e) {
      throw new Exception("Unable to decrypt using " + keyAlias + " private key", e);
    }
  }

  /**
   * Encrypt the bytes in {@code data} using the public key identified by {@code keyAlias}.
   * @param keyAlias The key alias identifying the keypair you want to encrypt with
   * @param data The data you would like to encrypt
   * @return The encrypted data
   */
  public static byte[] encrypt(String keyAlias, byte[] data) throws Exception {
    try {
      Cipher cipher = getCipher();
      // Throws, and is wrapped below, when the alias has no certificate.
      PublicKey publicKey = getPublicKey(keyAlias);

      cipher.init(Cipher.ENCRYPT_MODE, publicKey,
          new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));

      // RSA-2048 with OAEP limits how many bytes one call can encrypt; larger input fails here.
      byte[] encoded = cipher.doFinal(data);
      return encoded;
    } catch (Exception e) {
      throw new Exception("Unable to encrypt using " + keyAlias + " public key", e);
    }
  }

  /**
   * Retrieves a cipher to be used for biometric decryption.
   * If the biometric token key has been invalidated or is missing, the key is deleted.
   * @return A cipher initialized for decryption with the biometric token key
   */
  public static Cipher getBiometricCipher() throws Exception {
    try {
      KeyStore keyStore = getKeyStore();
      keyStore.load(null);
      Optional<PrivateKey> keyOption = Optional.ofNullable((KeyStore.PrivateKeyEntry)keyStore.getEntry("MyChart_BiometricTokenKey", null))
          .map(KeyStore.PrivateKeyEntry::getPrivateKey);

      if (!keyOption.isPresent()) {
        // A missing key is reported as invalidated so it goes through the same delete-and-rethrow
        // path as a key invalidated by biometric changes.
        throw new KeyPermanentlyInvalidatedException("Private Key missing");
      }

      Cipher cipher = getCipher();
      cipher.init(Cipher.DECRYPT_MODE, keyOption.get());
      return cipher;
    } catch (KeyPermanentlyInvalidatedException e) {
      // remove the unusable key before rethrowing
      deleteKey("MyChart_BiometricTokenKey");
      // Rethrown unwrapped so callers can tell an unusable key, which needs a new pair, from other
      // failures.
      throw e;
    } catch (Exception e) {
      throw new Exception("Unable to retrieve biometric login cipher", e);
    }
  }

  /**
   * Creates a cipher to be used in encryption/decryption
   * @return A cipher that can be used in encryption/decryption
   * @throws NoSuchAlgorithmException
   * @throws NoSuchPaddingException
   */
  private static Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
    // A new Cipher per call; instances are not shared, since each is initialized for one direction
    // and key.
    return Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
  }

  /** Gets instance of the {@code KeyPairGenerator} at this time
   *
   * @return KeyPairGenerator
   */
  private static KeyPairGenerator getKeyPairGenerator() throws Exception {
    if (keyPairGenerator != null) return keyPairGenerator;

    try {
      keyPairGenerator = KeyPairGenerator.getInstance(
          KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
    } catch (Exception e) {
      throw new Exception("Failed to get an instance of KeyPairGenerator", e);
    }

    return keyPairGenerator;
  }

  /** Returns the cached Android keystore, creating the instance on first use.
   *
   * @return The android keystore
   */
  public static KeyStore getKeyStore() throws Exception {
    // Not thread-safe: two first calls at once may each create an instance, the later one winning.
    if (keyStore != null) return keyStore;

    try {
      keyStore = KeyStore.getInstance("AndroidKeyStore");
    } catch(KeyStoreException e) {
      throw new Exception("Failed to get instance of KeyStore", e);
    }

    return keyStore;
  }

  /**
   * Returns the public key associated with the provided {@code keyAlias}
   * @param keyAlias The key alias to search for
   * @return The public key associated with {@code keyAlias}
   */
  public static PublicKey getPublicKey(String keyAlias) throws Exception {
    try {
      KeyStore ks = getKeyStore();
      ks.load(null);
      Certificate publicCert = ks.getCertificate(keyAlias);
      // Rebuilding the key through KeyFactory gives a public key object independent of the
      // keystore provider.
      return KeyFactory.getInstance("RSA").generatePublic(
          new X509EncodedKeySpec(publicCert.getPublicKey().getEncoded()));
    } catch (Exception e) {
      throw new Exception("Failed to access public key for " + keyAlias, e);
    }
  }

  /**
   * Uses its own keystore instance instead of the cached one. Deleting an absent alias is not an
   * error.
   */
  public static void deleteKey(String keyAlias) throws Exception {
    KeyStore keyStore1;

    try {
      keyStore1 = KeyStore.getInstance("AndroidKeyStore");
    } catch (KeyStoreException e) {
      throw new Exception("Failed to get instance of KeyStore", e);
    }

    try {
      keyStore1.load(null);
    } catch (Exception e) {
      throw new Exception("Failed to load KeyStore", e);
    }

    try {
      keyStore1.deleteEntry(keyAlias);
    } catch (KeyStoreException e) {
      // failures to delete the entry are ignored
    }
  }
}
