/*
 * Encrypts text with Blowfish and turns bytes into lowercase hex; used together, they give a
 * printable text form of a cipher result.
 */
package co.kr.obrerex.swatandzombie;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {

    // Blowfish (ECB, PKCS5 padding) of the text's UTF-8 bytes; a null text throws.
    public static byte[] encryptBlowfish(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "Blowfish"));
        return cipher.doFinal(text.getBytes("UTF-8"));
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask turns a signed byte into 0 to 255, so byte -1 prints as "ff"; the output is
            // always two characters per byte, and an empty array gives "".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
