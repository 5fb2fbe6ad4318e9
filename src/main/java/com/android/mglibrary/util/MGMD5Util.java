package com.android.mglibrary.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MGMD5Util {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private MGMD5Util() {
    }

    /**
     * MD5 of the data as 32 lowercase hex digits; for example "abc" gives
     * "900150983cd24fb0d6963f7d28e17f72". The data is read through a stream in 1 KB blocks, and a
     * platform without MD5 is reported as an IOException.
     */
    public static String md5Hex(byte[] data) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("MD5 not available", e);
        }
        InputStream in = new ByteArrayInputStream(data);
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            digest.update(buffer, 0, read);
        }
        in.close();

        byte[] hash = digest.digest();
        char[] hex = new char[hash.length * 2];
        for (int i = 0; i < hash.length; i++) {
            hex[i * 2] = HEX_DIGITS[(hash[i] >> 4) & 0x0f];
            hex[i * 2 + 1] = HEX_DIGITS[hash[i] & 0x0f];
        }
        return new String(hex);
    }
}
