/*
 * Both directions build a cipher keyed from the salt: encrypt turns UTF-8 text into Base64 output,
 * and decrypt reverses it.
 */
package com.milelio.shad.engine.seadragon.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the crypto APIs: the key is the first 16 bytes of the salt's SHA-256, the text is
 * Base64.
 */
public class AesUtil {

    public static String encrypt(String content, String salt) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, salt).doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String content, String salt) throws Exception {
        // Malformed Base64 throws IllegalArgumentException before decryption starts; a wrong salt
        // usually fails on the padding check.
        return new String(cipher(Cipher.DECRYPT_MODE, salt).doFinal(Base64.getDecoder().decode(content)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String salt) throws Exception {
        // SHA-256 gives 32 bytes and copyOf keeps the first 16 as an AES-128 key, so the same salt
        // always yields the same key.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(salt.getBytes(StandardCharsets.UTF_8)), 16);
        // A new Cipher is made for every call, so no two calls share cipher state.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
