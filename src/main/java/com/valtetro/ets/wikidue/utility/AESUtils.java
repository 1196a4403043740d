package com.valtetro.ets.wikidue.utility;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The one AES key and mode of the app: the login password is sent encrypted, and the playlists
 * and the intro video on the SD card are stored encrypted.
 */
public class AESUtils {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "WiKidueBoxAESKey".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "WiKidueBoxAES_IV".getBytes(StandardCharsets.US_ASCII);

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    /** Encrypts UTF-8 text and returns it as Base64 text with no line breaks. */
    public static String encrypt(String text) throws GeneralSecurityException {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /** A stream of the decrypted content of an encrypted file; the caller closes it. */
    public static InputStream decryptFileToInputStream(File file) throws IOException, GeneralSecurityException {
        Cipher cipher = cipher(Cipher.DECRYPT_MODE);
        return new CipherInputStream(new FileInputStream(file), cipher);
    }
}
