/*
 * Static helpers that check an e-mail and a password field and turn a password into the lowercase
 * hex SHA-256 text the backend receives; they keep no state between calls.
 */
package app.context;

import android.content.Context;
import android.util.Patterns;

import com.google.android.gms.common.util.PlatformVersion;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Field checks and the password form the backend expects. */
public class AppUtils {
    public static final int MIN_PASSWORD_LENGTH = 6;

    /** The password as the backend takes it: the hex SHA-256 of its UTF-8 bytes. */
    public static String encodePassword(String password) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x keeps the leading zero, so each byte gives two characters and the 32-byte
            // digest gives 64; a byte 0x0a becomes 0a, not a.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPassword(String password) {
        // Length is counted after trimming, so "  abc  " counts as 3 and fails, while "abcdef"
        // passes.
        return password != null && password.trim().length() >= MIN_PASSWORD_LENGTH;
    }

    public static boolean isInstantApp(Context context) {
        return PlatformVersion.isAtLeastO() && context.getPackageManager().isInstantApp();
    }
}
