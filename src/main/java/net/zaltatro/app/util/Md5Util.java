/*
 * MD5 digests as lowercase hex, of a string's UTF-8 bytes or of a file read in chunks. Both share
 * newDigest for a fresh MessageDigest per call, so concurrent calls share no state, and toHex for
 * the 32-character output.
 */
package net.zaltatro.app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * Lowercase hex MD5 of the UTF-8 text.
     */
    public static String md5(String text) {
        MessageDigest digest = newDigest();
        return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Lowercase hex MD5 of the file's bytes, null if it cannot be read.
     */
    public static String fileMd5(File file) {
        MessageDigest digest = newDigest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            // Reads in 8 KB chunks, so large files are not loaded at once.
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A missing file also lands here, since FileNotFoundException is an IOException.
            return null;
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking to 0–255 stops sign extension, so byte -1 prints "ff"; 16 bytes make 32
            // characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
