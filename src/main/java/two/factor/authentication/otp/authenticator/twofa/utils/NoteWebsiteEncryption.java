/*
 * Encrypts and decrypts strings with AES in CBC mode using one key per install: the constructor
 * loads the Base64 key kept by ManagerWebNoteCache or, on first use, generates and stores one.
 * txtEncrypt and txtDecrypt share the single cipher field and re-initialize it on every call, so
 * the mode and IV of one call never carry into the next.
 */
package two.factor.authentication.otp.authenticator.twofa.utils;

import android.content.Context;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NoteWebsiteEncryption {

    final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

    IvParameterSpec ivParams = null;
    String textEncryption,textDecryption;
    SecretKey key=null;

    public NoteWebsiteEncryption(Context context) throws Exception {
        // The all-zero IV of texts stored before each text got its own random IV; read only.
        ivParams = new IvParameterSpec(new byte[cipher.getBlockSize()]);

        // A null stored key means none was ever saved, so a fresh key is generated and persisted;
        // later instances decode that same key, which keeps earlier texts readable.
        if (ManagerWebNoteCache.getMasterKey(context) == null) {
            key = saveWebSecretKey(context);
        } else {
            key = getWebSecretKey(ManagerWebNoteCache.getMasterKey(context));
        }
    }

    private SecretKey getWebSecretKey(String masterKey) {
        byte[] decodedKey = Base64.decode(masterKey, Base64.DEFAULT);
        return new SecretKeySpec(decodedKey, 0, decodedKey.length, "AES");
    }

    private SecretKey saveWebSecretKey(Context context) throws NoSuchAlgorithmException {
        key = generateWebKey();
        ManagerWebNoteCache.setMasterKey(context, Base64.encodeToString(key.getEncoded(), Base64.DEFAULT));
        return key;
    }

    // decrypted
    public String txtDecrypt(String encrypt) throws Exception {
        // "iv:ciphertext", or the older ciphertext alone (Base64 has no ':'), made with the zero IV.
        String[] parts = encrypt.split(":");
        // Splitting on ':' gives two parts for the current format, a Base64 IV of 16 bytes (24
        // characters) followed by ciphertext, and one part otherwise, which falls back to the
        // fixed IV.
        cipher.init(Cipher.DECRYPT_MODE, key, parts.length == 2 ? new IvParameterSpec(Base64.decode(parts[0], Base64.DEFAULT)) : ivParams);
        byte[] encryptedData = Base64.decode(parts[parts.length - 1], Base64.DEFAULT);
        byte[] utf8 = cipher.doFinal(encryptedData);
        textDecryption = new String(utf8, "UTF-8");
        
        return textDecryption;
    }


    //    Encrypt
    public String txtEncrypt(String txt) throws Exception {
        // A fresh random IV of one block is drawn per call, so the same text encrypted twice gives
        // different output; it is prepended so decryption can recover it.
        byte[] iv = new byte[cipher.getBlockSize()];
        new SecureRandom().nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        textEncryption = Base64.encodeToString(iv, Base64.NO_WRAP) + ":" + Base64.encodeToString(cipher.doFinal(txt.getBytes()), Base64.DEFAULT);
        return textEncryption;
    }

    public static SecretKey generateWebKey() throws NoSuchAlgorithmException {
        SecureRandom sr = new SecureRandom();
        byte[] keyBytes = new byte[32];
        sr.nextBytes(keyBytes);

        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        keyGen.init(256, sr);
        return keyGen.generateKey();
    }
}
