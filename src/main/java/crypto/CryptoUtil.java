/*
 * Decrypts an encrypted API body into its UTF-8 plaintext, in one static call.
 */
package crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the API bodies: AES/CBC/PKCS5Padding, key = SHA-256 of the password's UTF-8 bytes,
 * body = Base64 of (16-byte IV || ciphertext), plaintext UTF-8.
 */
public final class CryptoUtil {

    public static String decrypt(String data, String password) throws Exception {
        // The Base64 decoder skips line breaks and other characters outside the alphabet
        byte[] raw = android.util.Base64.decode(data, android.util.Base64.DEFAULT);
        // SHA-256 always gives 32 bytes, so the key is a 256-bit AES key whatever the password's
        // length.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 decoded bytes are the IV. A body shorter than 16 bytes makes copyOfRange
        // pad with zeros, and doFinal is then given a negative length.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOfRange(raw, 0, 16)));
        // Only the bytes after the IV are deciphered. Bad padding, such as from a wrong password,
        // throws here and reaches the caller.
        return new String(cipher.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8);
    }
}
