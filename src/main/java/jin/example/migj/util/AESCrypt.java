/*
 * Decrypts server replies: the Base64 text is decoded, AES in CBC mode with PKCS5 padding is
 * reversed with a key and IV built from the UTF-8 bytes of two fixed 16-character strings, so
 * AES-128, and the plaintext is read as UTF-8. The key specs are built once per instance and a new
 * Cipher is made on every call.
 */
package jin.example.migj.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 服务器返回的密文：AES/CBC/PKCS5Padding，Base64文字，明文UTF-8
 */
public class AESCrypt {
    // 服务器用这个密钥和向量加密返回的数据 (the server encrypts its replies with this KEY and IV)
    public static final String KEY = "r8Tq2mWz5Ls0Kd7N";
    public static final String IV = "h3Vb9Pc6Xy1Fj4Ge";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    public AESCrypt() {
        keySpec = new SecretKeySpec(KEY.getBytes(UTF8), "AES");
        ivSpec = new IvParameterSpec(IV.getBytes(UTF8));
    }

    /**
     * 解密，密文不对时抛异常
     */
    public String decrypt(String cipherText) throws Exception {
        // A Cipher made per call means one instance can decrypt repeatedly without state carried
        // over from an earlier call.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        byte[] data = Base64.decode(cipherText, Base64.DEFAULT);
        // Malformed Base64 or bad padding surfaces as an exception from decode or doFinal.
        return new String(cipher.doFinal(data), UTF8);
    }
}
