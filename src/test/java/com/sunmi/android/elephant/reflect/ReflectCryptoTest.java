/*
 * Checks ReflectModule's crypto helpers: DES with the built-in IV and with an explicit IV must
 * give the same sealed text and decrypt back to the plaintext, and the keyed sha256 and the md5
 * helpers must give fixed uppercase hex digests.
 */
package com.sunmi.android.elephant.reflect;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReflectCryptoTest {

    @Test
    public void desWithAndWithoutIvRoundTripsAndHmacIsSha256() {
        ReflectModule device = new ReflectModule();
        // The key is eight characters, the DES key size; the sealed result is a String, so it can
        // be compared directly below.
        String sealed = device.des("order 42", "12345678");
        // des uses the fixed IV "88886666"
        assertEquals(sealed, device.desIV("order 42", "12345678", "88886666"));
        assertEquals("order 42", device.decryptDES(sealed, "12345678"));
        // Any IV round-trips as long as decryptDESIV is given the same IV that desIV used.
        assertEquals("order 42", device.decryptDESIV(device.desIV("order 42", "12345678", "abcdefgh"), "12345678", "abcdefgh"));
        // sha256 takes a key as well as the text, so this is a keyed digest, expected as uppercase
        // hex.
        assertEquals("F7BC83F430538424B13298E6AA6FB143EF4D59A14946175997479DBC2D1A3CD8",
                device.sha256("The quick brown fox jumps over the lazy dog", "key"));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", device.md5("abc"));
    }
}
