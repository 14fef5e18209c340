package com.es.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class IOUtils {
    /** Key of the game server's protocol; BillingAmazon.verifyOver decrypts with the same text */
    private static final String ENCRYPT_KEY = "ENCRYPT_KEY_PLACEHOLDER";

    public static boolean deleteFile(File file) {
        // Returns false for null as well as for a failed delete.
        return file != null && file.delete();
    }

    public static void writeBytesToFile(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            close(out);
        }
    }

    /**
     * Reads the whole stream as UTF-8 and closes it.
     */
    public static String stringFromStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Bytes are decoded only at the end, so a multi-byte character split across reads
            // stays whole.
            return out.toString("UTF-8");
        } finally {
            close(in);
        }
    }

    /**
     * Puts the "key=value" lines of the stream into map, or into a new map when it is null; lines
     * with no '=' are skipped.
     */
    public static Map<String, String> mapFromStream(InputStream in, Map<String, String> map) throws IOException {
        if (map == null) {
            map = new HashMap<String, String>();
        }
        // Only the first '=' splits a line, so "a=b=c" maps a to "b=c". Trimming drops the '\r' of
        // CRLF lines. A repeated key keeps its last value.
        for (String line : stringFromStream(in).split("\n")) {
            int index = line.indexOf('=');
            if (index != -1) {
                map.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
            }
        }
        return map;
    }

    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte d : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                // Masking keeps bytes above 0x7f positive, so each byte gives two hex digits, 32
                // characters in all.
                b.append(String.format("%02x", d & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * AES keyed by the MD5 of the protocol key, as Base64 with no line breaks; null gives null.
     */
    public static String encrypt(String data) {
        if (data == null) {
            return null;
        }
        try {
            // The protocol key is fixed here; decrypt takes its key from the caller.
            byte[] out = cipher(Cipher.ENCRYPT_MODE, ENCRYPT_KEY).doFinal(data.getBytes("UTF-8"));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e(e, "Failed to encrypt");
            return null;
        }
    }

    public static String decrypt(String data, String key) {
        if (data == null) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(out, "UTF-8");
        } catch (Exception e) {
            // Bad Base64, a wrong key or bad padding all give null.
            LogUtils.e(e, "Failed to decrypt");
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // MD5 gives 16 bytes, so the cipher is AES-128 whatever the length of the key text.
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        // ECB with PKCS5 padding needs no IV, so decrypting needs only the same key text.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }
}
