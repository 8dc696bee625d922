/*
 * Wraps the JDK's Signature, Mac and MessageDigest for script-facing crypto. Every text input is
 * encoded as UTF-8, and keys go through decodeKey so PEM blocks and bare Base64 both work. Binary
 * results become Base64 or lower-case hex through hex. Each call builds a fresh engine instance,
 * so no state is shared between calls.
 */
package com.milelio.shad.engine.seadragon.utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signing and digests for the crypto APIs of model scripts. Keys are Base64 (PKCS#8 private,
 * X.509 public); signatures are Base64.
 */
public class CryptoUtil {

    public static String sha256withRSA(String content, String privateKey) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        // Signs with a PKCS#8 RSA private key; a key that is not valid Base64 or not RSA throws
        // before anything is signed.
        signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decodeKey(privateKey))));
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    public static boolean veritySha256withRSA(String content, String publicKey, String sign) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodeKey(publicKey))));
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        // A malformed Base64 signature throws IllegalArgumentException; a well-formed but wrong
        // one returns false.
        return signature.verify(Base64.getDecoder().decode(sign));
    }

    public static byte[] hmacSHA256(String content, String secret) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // The secret's UTF-8 bytes are the key itself; they are not decoded from Base64 or hex.
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Encoding "base64" gives Base64 text; any other (or none) gives lower-case hex.
     */
    public static String hmacSHA256WithResultEncoding(String content, String secret, String encoding) throws Exception {
        byte[] bytes = hmacSHA256(content, secret);
        // Example: an encoding of "BASE64" also matches; "hex" or null both give 64 hex characters
        // for the 32-byte MAC.
        return "base64".equalsIgnoreCase(encoding) ? Base64.getEncoder().encodeToString(bytes) : hex(bytes);
    }

    public static String hmacSHA256WithBase64(String content, String secret) throws Exception {
        return hmacSHA256WithResultEncoding(content, secret, "base64");
    }

    /**
     * Digest with the named algorithm (e.g. SHA-1, SHA-256), as lower-case hex.
     */
    public static String sha(String algorithm, String content) throws Exception {
        // An unknown algorithm name throws NoSuchAlgorithmException.
        return hex(MessageDigest.getInstance(algorithm).digest(content.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] decodeKey(String key) {
        // Removes armour lines such as "-----BEGIN PUBLIC KEY-----" and all whitespace, line
        // breaks included, before decoding.
        return Base64.getDecoder().decode(key.replaceAll("-----[A-Z ]+-----|\\s", ""));
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Writes two digits per byte with a leading zero, so byte 0x0a gives "0a" and a
            // negative byte such as 0xff gives "ff".
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
