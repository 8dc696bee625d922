package com.milelio.shad.engine.seadragon.utils;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM for the crypto APIs: the key is derived from the caller's salt by PBKDF2 with a random
 * salt of its own, each text gets a random IV, and the Base64 text is that salt, the IV, then the
 * ciphertext.
 */
public class AesUtil {

    private static final int SALT_LENGTH = 16, IV_LENGTH = 12;

    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encrypt(String content, String salt) throws Exception {
        byte[] head = new byte[SALT_LENGTH + IV_LENGTH];
        RANDOM.nextBytes(head);
        byte[] body = cipher(Cipher.ENCRYPT_MODE, salt, head).doFinal(content.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, out, head.length, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decrypt(String content, String salt) throws Exception {
        byte[] in = Base64.getDecoder().decode(content);
        return new String(cipher(Cipher.DECRYPT_MODE, salt, in).doFinal(in, SALT_LENGTH + IV_LENGTH, in.length - SALT_LENGTH - IV_LENGTH), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String salt, byte[] head) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(salt.toCharArray(), Arrays.copyOf(head, SALT_LENGTH), 10000, 128);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, head, SALT_LENGTH, IV_LENGTH));
        return cipher;
    }
}
