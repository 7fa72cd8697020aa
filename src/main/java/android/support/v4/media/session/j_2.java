package android.support.v4.media.session;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's AES helper as RadioHelper uses it (new j_2(21)): AES/CBC/PKCS5Padding with the key
 * and IV given as text, cipher text as Base64. The mode argument is Cipher's (1 encrypts, 2
 * decrypts). It holds no key or IV of its own.
 */
public final class j_2 {
    public final int kind;

    public j_2(int kind) {
        this.kind = kind;
    }

    /** Decrypts Base64 cipher text. */
    public final String m(String data, String key, String iv) throws Exception {
        return o(data, key, Cipher.DECRYPT_MODE, iv);
    }

    /** Encrypts text to Base64 cipher text. */
    public final String n(String data, String key, String iv) throws Exception {
        return o(data, key, Cipher.ENCRYPT_MODE, iv);
    }

    public final String o(String data, String key, int mode, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and IV are the UTF-8 bytes of the given text, so the key must come to 16, 24 or 32
        // bytes and the IV to 16; any other length makes init throw.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        }
        // Decrypting takes Base64 text; malformed input, a wrong key or bad padding throws instead
        // of returning text.
        return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    /** The key text as the cipher takes it: without surrounding blanks or line breaks. */
    public static String i(String key) {
        return key.trim();
    }
}
