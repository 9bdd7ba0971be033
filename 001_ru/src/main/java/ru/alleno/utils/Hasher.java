/*
 * Computes a digest of a file or a string with the named MessageDigest algorithm and returns it as
 * lowercase hex, or null when hashing fails.
 */
package ru.alleno.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Hasher {

    public static class HashAlgorithm {
        public static final String MD5 = "MD5";
    }

    private static final int SEGMENT_SIZE = 128 * 1024;

    /**
     * Reads the file in 128 KiB chunks, so the file is never held whole in memory; a missing file
     * or unknown algorithm is caught and printed and gives null.
     */
    public static String getHash(String hashAlgorithm, File file) throws FileNotFoundException {
        String hash = null;
        try {
            InputStream fis = new FileInputStream(file);

            int nread = 0;
            byte[] dataBytes = new byte[SEGMENT_SIZE];

            MessageDigest md = MessageDigest.getInstance(hashAlgorithm);

            while ((nread != -1)) {
                nread = fis.read(dataBytes);
                if (nread > 0)
                    md.update(dataBytes, 0, nread);
            }

            byte[] mdbytes = md.digest();

            fis.close();

            hash = returnVal(mdbytes);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return hash;
    }

    public static String getHash(String hashAlgorithm, String text) {

        String hash = null;
        try {

            MessageDigest md = MessageDigest.getInstance(hashAlgorithm);

            // The text is encoded with the platform default charset, so non-ASCII text can hash
            // differently where that charset differs.
            byte[] dataBytes = text.getBytes();

            md.update(dataBytes);

            byte[] mdbytes = md.digest();

            hash = returnVal(mdbytes);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return hash;
    }

    private static String returnVal(byte[] mdbytes) {

        StringBuilder returnVal = new StringBuilder();

        for (byte aByte : mdbytes) {
            int character = 0xff & aByte;

            // Adding 0x100 forces three hex digits, so dropping the first keeps a leading zero:
            // 0x0a gives "10a", then "0a".
            String tmp = Integer.toString(character + 0x100, 16);
            returnVal.append(tmp.substring(1));
        }

        return returnVal.toString();
    }
}
