/*
 * Computes a file's MD5 digest by streaming it in 8 KB chunks and returns it as lowercase hex.
 */
package fox.core.security.sign;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件MD5摘要（32位小写十六进制）
 */
public class MD5Util {

    public static String digestMD5(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each of the 16 digest bytes becomes two zero-padded hex digits, e.g. 0x0A gives
            // "0a", for 32 characters in all.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
