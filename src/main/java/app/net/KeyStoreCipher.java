/*
 * Encrypts and decrypts strings with an RSA key pair kept in the Android Keystore under a fixed
 * alias. The constructor loads the keystore and creates the pair if it is absent. encrypt uses the
 * public key from the entry's certificate with PKCS#1 padding and returns Base64 text, and decrypt
 * reverses this with the private key. Any exception inside these methods ends in a null result
 * rather than propagating.
 */
package app.net;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public class KeyStoreCipher {
    public KeyStore keyStore;
    public String keyAlias;

    public KeyStoreCipher() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android keystore must be loaded, here with a null parameter, before aliases or
            // entries can be read from it.
            keyStore.load(null);
            String keyName = "SecureWiseApp";
            keyAlias = keyName;

            ensureKey(keyName);
        }
        catch (Exception ex) {

        }
    }

    /**
     * Creates the key pair only when the alias is absent, so later constructions reuse the same
     * pair. The key allows both encrypt and decrypt purposes, with PKCS#1 encryption padding to
     * match the cipher string used below.
     */
    public final void ensureKey(String keyName) {
        try {

            if (!keyStore.containsAlias(keyName)) {
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                kpg.initialize(new KeyGenParameterSpec.Builder(keyName,
                        KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                        .setDigests(KeyProperties.DIGEST_SHA256,
                                KeyProperties.DIGEST_SHA512)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .build());
                kpg.generateKeyPair();
            }

        } catch (Exception ex) {

        }
    }

    public String encrypt(String input) {
        if (input == null) return null;

        String keyAlias = this.keyAlias;
        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(keyAlias, null);
            // Encrypting needs only the public key, which is read from the certificate stored with
            // the private key entry.
            PublicKey pubKey = privateKeyEntry.getCertificate().getPublicKey();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            CipherOutputStream cos = new CipherOutputStream(bos, cipher);
            byte[] usePw = input.getBytes("UTF-8");
            cos.write(usePw);
            // close() finishes the cipher and writes its final block into bos; RSA in ECB mode
            // produces its output only at that point, so bos must be read after the close.
            cos.close();

            // base 64 encode the cipher and return the result.
            byte[] encodedData = bos.toByteArray();
            String encodedString = Base64.encodeToString(encodedData, Base64.NO_WRAP);
            return encodedString;
        }
        catch (Exception ex) {

        }

        return null;
    }

    /**
     * Expects the Base64 NO_WRAP text that encrypt produces. A null or malformed input, a missing
     * key or bad padding leads to a null return.
     */
    public String decrypt(String cipherInput) {
        String keyAlias = this.keyAlias;
        try {
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(keyAlias, null);
            PrivateKey privKey = privateKeyEntry.getPrivateKey();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privKey);
            CipherInputStream cis = new CipherInputStream(new ByteArrayInputStream(Base64.decode(cipherInput, Base64.NO_WRAP)), cipher);

            // read the full cipher data
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            // Reads the plaintext one byte at a time until the stream returns -1, then copies the
            // boxed bytes into an array for UTF-8 decoding to match encrypt.
            while ((nextByte = cis.read()) != -1)
                values.add((byte)nextByte);

            // turn it into a string decoded in UTF-8
            byte[] bytes = new byte[values.size()];
            for (int i = 0; i < bytes.length; i++)
                bytes[i] = values.get(i);

            String decryptedString = new String(bytes, 0, bytes.length, "UTF-8");
            return decryptedString;
        }
        catch (Exception ex) {

        }

        return null;
    }
}
