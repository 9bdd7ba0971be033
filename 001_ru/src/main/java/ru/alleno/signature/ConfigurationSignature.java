/*
 * Decides whether a configuration folder is intact. The folder's .signature file holds a Base64
 * RSA signature over the raw bytes of its .checksum file, and .checksum lists each other file's
 * name with the Base64 MD5 digest of its contents. VerifySignature checks the signature first and
 * only then compares every top-level file against the list, requiring each file to be listed with
 * a matching digest and each listed name to exist. Any failure, including unreadable files,
 * returns false.
 */
package ru.alleno.signature;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.Map;

public class ConfigurationSignature {
    /**
     * Key parts are decoded with signum 1, so the bytes are read as an unsigned big-endian number
     * and a set high bit cannot make them negative.
     */
    private static final BigInteger rsaPublicExponent = new BigInteger(1, Base64.decode("AQAB", Base64.DEFAULT));
    private static final BigInteger rsaModulus = new BigInteger(1, Base64.decode("yTdWHt1OHljunSzp02gQgMXlkyAGzLvGjt0PAvOcnJ9ooB8d6Za1RxZv7HH7AOoXhe6voYLYgG8tM/YTA+90KbyM4jr3GIgqhdD7vwaceS2j6csexyYS/fN2zwShTNgF8y4OV0uMrJc0nO8FtjzN4wuSR8vBEUVGZFDGkWGvxi0=", Base64.DEFAULT));
    private static final String checkSumFile = ".checksum";
    private static final String signatureFile = ".signature";

    public static boolean VerifySignature(String path)
    {
        boolean result;

        try {
            result = VerifyRsaSignature(path + File.separator + checkSumFile, path + File.separator + signatureFile);
            // The short-circuit means the checksum list is parsed only after its signature has
            // been accepted.
            result = result && VerifyChecksum(path, path + File.separator + checkSumFile);
        } catch (RuntimeException e) {
            // A missing checksum, an empty signature or a path that is not a folder fails the check.
            Log.e("agentp2", "VerifySignature: " + e);
            return false;
        }
        return result;
    }

    private static boolean VerifyRsaSignature(String checkSumFilePath, String signatureFilePath)
    {
        PublicKey publicKey = null;
        try {
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(rsaModulus, rsaPublicExponent));
        } catch (InvalidKeySpecException e1) {
            e1.printStackTrace();
            return false;
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            return false;
        }

        Signature sign = null;
        try {
            sign = Signature.getInstance("MD5withRSA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        }
        try {
            sign.initVerify(publicKey);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return false;
        }

        // The checksum file's exact bytes, not its parsed form, are what the signature covers.
        byte[] checkSumBytes = getFileBytes(new File(checkSumFilePath));

        BufferedReader signatureFileReader = null;
        try {
            signatureFileReader = new BufferedReader(new FileReader(signatureFilePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        byte[] signatureBytes = null;
        try {
            // Only the first line is decoded, so the signature must be written on a single line.
            signatureBytes = Base64.decode(signatureFileReader.readLine(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                signatureFileReader.close();
            } catch (IOException ignored) {
            }
        }

        try {
            sign.update(checkSumBytes);
        } catch (SignatureException e) {
            e.printStackTrace();
            return false;
        }

        try {
            // A well-formed signature that does not match returns false; only a malformed one
            // reaches the catch.
            return sign.verify(signatureBytes);
        } catch (SignatureException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean VerifyChecksum(String configurationPath, String checksumFilePath)
    {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            return false;
        }

        Map<String, byte[]> configurationSignature = null;
        try {
            configurationSignature = loadConfigurationSignature(checksumFilePath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // listFiles is not recursive, so only entries directly inside the folder are checked.
        for (File file : new File(configurationPath).listFiles())
        {
            // Relativizing against the folder's URI yields the bare name, for example "app.cfg"
            // for a file directly inside it, which is the form used as keys in .checksum.
            String fileName = new File(configurationPath).toURI().relativize(file.toURI()).getPath();
            if (fileName.equals(checkSumFile) || fileName.equals(signatureFile))
                continue;

            byte[] fileSignature = configurationSignature.get(fileName);
            if (fileSignature == null)
            {
                Log.e("agentp2", "No checksum for: " + fileName);
                return false;
            }

            byte[] fileBytes = getFileBytes(file);
            md5.update(fileBytes);
            // digest() also resets the MessageDigest, so the single instance starts clean for the
            // next file.
            if (!MessageDigest.isEqual(fileSignature, md5.digest()))
            {
                Log.e("agentp2", "Invalid checksum for: "  + fileName);
                return false;
            }
            // Removing matched entries leaves, after the loop, exactly the listed names that had
            // no file.
            configurationSignature.remove(fileName);
        }

        if (!configurationSignature.isEmpty())
        {
            Log.e("agentp2", "Missing files:");
            for (String fileName : configurationSignature.keySet())
                Log.e("agentp2", fileName);
            return false;
        }
        return true;
    }

    /**
     * Reads .checksum as name and digest line pairs into a map keyed by file name; a repeated name
     * keeps its last digest.
     */
    private static Map<String, byte[]> loadConfigurationSignature(String signatureFilePath) throws IOException {
        Map<String, byte[]> configurationSignatureBytes = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(signatureFilePath))) {
        String line = reader.readLine();

        // Each non-empty line is a file name followed by a line with its Base64 checksum
        while (line != null) {
            // Blank lines between pairs are skipped, but the line right after a name is always
            // taken as its digest.
            if (line.length() > 0) {
                String fileName = line;
                line = reader.readLine();
                configurationSignatureBytes.put(fileName, Base64.decode(line, Base64.DEFAULT));
            }
            line = reader.readLine();
        }
        }
        return configurationSignatureBytes;
    }

    /**
     * Reads the whole file into an array sized from its length with a single read call; returns
     * null when the file cannot be opened.
     */
    private static byte[] getFileBytes(File f) {
        InputStream in;
        try {
            in = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        byte[] content = new byte[(int)f.length()];
        try {
            in.read(content, 0, (int)f.length());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }
}
