/*
 * Stand-in for the ToPIA framework class of the same name, which no registry serves.
 */
package org.melravel.topia.taas;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TaasUtil {

    /** SHA-256 of the text, in lower-case hexadecimal. */
    public static String hash(String clear) {
        try {
            StringBuilder result = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(clear.getBytes(StandardCharsets.UTF_8))) {
                result.append(String.format("%02x", b));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
