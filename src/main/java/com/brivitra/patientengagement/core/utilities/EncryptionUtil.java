/*
 * Encrypts and decrypts strings with AES in CBC mode, and passes ciphertext around as unwrapped
 * Base64 text. Keys come from byte material run through deriveKey, which hashes the material with
 * SHA-1 into HMAC-style inner and outer pads and keeps 16 bytes for AES-128. The default material
 * is picked once, when the class loads, from one of two build constants, depending on whether the
 * IMyChartRefComponentAPI reports an authenticated user. Blank input gives an empty string
 * everywhere, while cipher failures are printed and become null.
 */
package com.brivitra.patientengagement.core.utilities;

import android.util.Base64;

import com.brivitra.patientengagement.core.BuildConfig;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {

    /**
     * Initialization vector shared by encrypt and decrypt. Its 16 bytes match the AES block
     * length, and both directions must use the same vector for decrypt to restore the text.
     */
    public static final byte[] zeroIv = new byte[16];
    /**
     * Computed once during class initialization because it is static final, so a later change in
     * authentication state does not switch the material.
     */
    public static final byte[] keyMaterial = selectKeyMaterial();

    /**
     * SHA-1 hash the byte array.
     *
     * @param key Data to hash.
     * @return The hash of the data.
     */
    public static byte[] sha1(byte[] key) throws NoSuchAlgorithmException {
        MessageDigest sha = java.security.MessageDigest.getInstance("SHA-1");
        // Hashes the whole array, so a null array fails here with a NullPointerException. The
        // SHA-1 digest is 20 bytes, a length deriveKey depends on when it fills the pads.
        sha.update(key, 0, key.length);
        return sha.digest();
    }

    /**
     * Decrypt with the default key.
     *
     * @param b64Data The base64 encoded data
     * @return The decrypted string, an empty string if the data is blank, or null if decryption fails.
     */
    public static String decryptWithDefaultKey(String b64Data) {
        // Blank input maps to an empty string without any cipher work, matching encrypt, which
        // also returns an empty string for blank data.
        if (StringUtils.isBlank(b64Data)) {
            return "";
        }
        String str = "";
        try {
            byte[] dKey = deriveKey(keyMaterial);
            SecretKey key = new SecretKeySpec(dKey, "AES");
            str = decrypt(b64Data, key);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Decrypt a string.
     *
     * @param b64Data The string to decrypt.
     * @param key The key to decrypt with.
     * @return The decrypted string.
     */
    public static String decrypt(String b64Data, SecretKey key) {

        if (StringUtils.isBlank(b64Data)) {
            return "";
        }

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            IvParameterSpec iv = new IvParameterSpec(zeroIv);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // NO_WRAP matches what encrypt writes. Decoding comes after init, and invalid Base64
            // raises IllegalArgumentException, which is not in the caught list and propagates to
            // the caller.
            byte[] dataBytes = Base64.decode(b64Data, Base64.NO_WRAP);
            // doFinal removes the PKCS7 padding. A wrong key typically surfaces here as
            // BadPaddingException, which ends in the null return.
            byte[] decrypted = cipher.doFinal(dataBytes);
            return new String(decrypted, "UTF-8");
        } catch (InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | IllegalBlockSizeException |
                BadPaddingException | UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Encrypt a string.
     *
     * @param data The string to encrypt.
     * @param key The key to encrypt with.
     * @return The encrypted string.
     */
    public static String encrypt(String data, SecretKey key) {

        if (StringUtils.isBlank(data)) {
            return "";
        }

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            IvParameterSpec iv = new IvParameterSpec(zeroIv);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            // The ciphertext grows to the next multiple of 16 bytes. For example, 5 UTF-8 bytes
            // become one 16-byte block and 24 Base64 characters, while exactly 16 bytes gain a
            // whole padding block, giving 32 bytes and 44 characters.
            byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));

            return Base64.encodeToString(encrypted, 0, encrypted.length, Base64.NO_WRAP);
        } catch (InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | IllegalBlockSizeException |
                BadPaddingException | UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encrypts the string with the given key.
     *
     * @param data The data to encrypt.
     * @param key The key to encrypt with.
     * @return The encrypted string.
     */
    public static String encryptWithKey(String data, byte[] key) {
        if (StringUtils.isBlank(data)) {
            return "";
        }
        String str = "";
        try {
            // Uses the same derivation as decryptWithDefaultKey, so text encrypted here with the
            // default material can be decrypted there.
            byte[] dKey = deriveKey(key);
            SecretKey secretKey = new SecretKeySpec(dKey, "AES");
            str = encrypt(data, secretKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Derives the key from the given key material.
     *
     * @param keyMaterial The key material to derive the key from.
     * @return the derived key.
     * @throws NoSuchAlgorithmException
     */
    private static byte[] deriveKey(byte[] keyMaterial) throws NoSuchAlgorithmException {

        int HMAC_BLOCK_SIZE = 64; // block size of the hash, in bytes: 64 for SHA-1
        int AES_KEY_SIZE = 16; // size of AES key in bytes: 16 for AES-128

        // The 20-byte digest is XORed into the first 20 of the 64 pad bytes below, and the
        // remaining 44 keep the plain pad constants.
        byte[] shaHash = sha1(keyMaterial);

        byte[] ipad = new byte[HMAC_BLOCK_SIZE];
        byte[] opad = new byte[HMAC_BLOCK_SIZE];

        int i = 0;
        for (i = 0; i < HMAC_BLOCK_SIZE; i++) {
            ipad[i] = 0x36;
            opad[i] = 0x5C;
        }

        for (i = 0; i < shaHash.length; i++) {
            ipad[i] ^= shaHash[i];
            opad[i] ^= shaHash[i];
        }

        byte[] iPadHash = sha1(ipad);
        byte[] oPadHash = sha1(opad);

        byte[] totalHash = new byte[iPadHash.length + oPadHash.length];

        System.arraycopy(iPadHash, 0, totalHash, 0, iPadHash.length);
        System.arraycopy(totalHash, 0, totalHash, iPadHash.length, oPadHash.length);

        byte[] hashArray = new byte[AES_KEY_SIZE];

        // totalHash is 40 bytes, so Math.min picks 16 and the key is the first 16 bytes of the
        // array, all within the copied iPadHash.
        System.arraycopy(totalHash, 0, hashArray, 0, Math.min(totalHash.length, AES_KEY_SIZE));

        return hashArray;
    }

    private static byte[] selectKeyMaterial() {
        byte[] keyMaterial;
        final IMyChartRefComponentAPI myChartRefComponentAPI = (IMyChartRefComponentAPI) ComponentAPIProvider.getDefaultInstance().
                getApi(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        // A missing component API counts as not authenticated and selects the first constant.
        if (myChartRefComponentAPI != null && myChartRefComponentAPI.isUserAuthenticated()) {
            keyMaterial = BuildConfig.encodedValueTwo;
        } else {
            keyMaterial = BuildConfig.encodedValueOne;
        }
        return keyMaterial;
    }
}
