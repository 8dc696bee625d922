/*
 * Launches a page and drives the speech, payment-app and face-pay script APIs: a local HTTP server
 * serves the voice model, MaxTestApp.logged watches log output, and results come back through the
 * page's callbacks. Speech checks that a model with a matching MD5 is fetched once and that
 * synthesis stops at the refused licence. The payment calls check argument validation and an
 * unpaid answer, and face pay checks that its signature equals raw RSA with the private key
 * followed by SHA-256, recomputed here on the JVM.
 */
package com.sunmi.android.elephant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.sunmi.max.app.MaxTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import localserver.LocalServer;

/** Speech (models, listener, licence), the payment app's pay calls and face pay, from a page's script. */
@RunWith(RobolectricTestRunner.class)
public class VoicePayAppTest {

    @Test
    public void voiceModelsDownloadPaymentsAnswerUnpaidAndFacePayHasNoCamera() throws Exception {
        MaxTestApp app = MaxTestApp.launch();
        byte[] model = "xtts model bytes".getBytes(StandardCharsets.UTF_8);
        AtomicInteger fetched = new AtomicInteger();
        // Counts requests for the model so the test can show that a second download of the same
        // file fetches nothing.
        MaxTestApp.server().on("/voice/xtts.bin", r -> {
            fetched.incrementAndGet();
            return new LocalServer.Response(200, "application/octet-stream", model);
        });

        // speech: listener codes for a bad call, a checked download, and synthesis behind the refused licence
        app.eval("globalThis.voice = []; maxsdk_tts.aiVoice.voiceListener((code, msg) => voice.push(code + ' ' + msg));"
                + "maxsdk_tts.aiVoice.play({});"
                + "globalThis.model = [{url: '" + MaxTestApp.server().url() + "/voice/xtts.bin', name: 'xtts.bin', md5: '"
                + EncryptUtils.encryptMD5ToString(model) + "'}]; maxsdk_tts.aiVoice.download(model)");
        // play with no text reports -2 at once; the download reports 1 after its bytes are checked
        // against the md5 given with the model.
        assertEquals("[\"-2 voice's text or file cannot be empty\",\"1 download complete\"]",
                app.evalUntil("voice.length > 1 ? JSON.stringify(voice) : null", 20000));
        // The second download answers complete again, yet the fetch count below stays 1.
        app.eval("voice.length = 0; maxsdk_tts.aiVoice.download(model); maxsdk_tts.aiVoice.play({text: 'hello'})");
        assertEquals("1 download complete", app.evalUntil("voice[0]", 10000));
        // The licence refusal shows only as a log line, not as a listener code.
        MaxTestApp.pump(() -> MaxTestApp.logged("AIVoice get license fail, code = 18301"), 5000);
        // The extra second lets any late listener call arrive before counting, so one entry in
        // voice shows play added nothing.
        MaxTestApp.pump(1000);
        assertEquals(1, fetched.get());
        assertEquals(1, app.eval("voice.length"));

        // the device's payment app: a missing pay code or an amount that is no integer is refused (and not paid), a payment answers unpaid
        app.eval("globalThis.paid = []; const fail = r => paid.push(JSON.parse(r).msg || JSON.parse(r).code);"
                + "MaxAPI.sunmi.payCode({amount: 100, callFail: fail});"
                + "MaxAPI.sunmi.qrCodePay({amount: 'ten', callFail: fail, callSuccess: r => paid.push('submitted')});"
                + "MaxAPI.sunmi.smilePay({amount: 100, orderId: 'o1', callFail: fail, callSuccess: r => {"
                + " const d = JSON.parse(JSON.parse(r).data); paid.push(d.appType + ' ' + d.orderId + ' paid ' + d.paid) }})");
        // fail records msg, or code when msg is empty; the wait ends on the smilePay answer
        // (appType 51), which follows both refusals.
        assertEquals("[\"payCode is required and the value is of type string\",\"amount is required and the value is of type number(int)\","
                + "\"51 o1 paid false\"]", app.evalUntil("paid.some(p => p.startsWith('51')) ? JSON.stringify(paid) : null", 20000));

        // face pay: device meta info, a verification without the face camera, exit, and the signature
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key gives a 128-byte modulus, which is 256 hex digits, hence the %0256x
        // below.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // The page gets the private key as base64 of its PKCS#8 encoding.
        String key = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
        app.eval("globalThis.face = [];"
                + "MaxAPI.pay.deviceInfo({merchantId: 'm1', partnerId: 'p1', appId: 'a1', deviceNum: 'd1', callback: m => face.push(JSON.parse(m).merchantId)});"
                + "MaxAPI.pay.verify({zimId: 'z1', protocol: 'proto', callback: r => face.push(r.code + ' ' + r.subCode)});"
                + "MaxAPI.pay.exit()");
        // verify reports 1005 NO_FACE_CAMERA, and exit adds no entry.
        assertEquals("[\"m1\",\"1005 NO_FACE_CAMERA\"]", app.evalUntil("face.length > 1 ? JSON.stringify(face) : null", 10000));
        RSAPrivateKey privateKey = (RSAPrivateKey) keys.getPrivate();
        // raw RSA with the private key (what "RSA" means on Android), then SHA-256
        BigInteger raw = new BigInteger(1, "order-1".getBytes(StandardCharsets.UTF_8))
                .modPow(privateKey.getPrivateExponent(), privateKey.getModulus());
        // The RSA result is left-padded to the full modulus length so leading zero bytes take part
        // in the hash, then the SHA-256 hex string is compared.
        assertEquals(EncryptUtils.encryptSHA256ToString(ConvertUtils.hexString2Bytes(String.format("%0256x", raw))),
                app.eval("MaxAPI.pay.signature({contents: 'order-1', key: '" + key + "'})"));
    }
}
