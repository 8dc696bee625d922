/*
 * Runs one model function, max.biz.common, on the pool that ModelApisAppTest starts, and checks
 * each API result that it gathers into one JSON object. Each API call goes through t, which stores
 * the value or the thrown message under a key, so one failure doesn't stop the rest; HTTP
 * callbacks push lines into r. The function gets three values through its request body: a Base64
 * private key, the matching public key and the local server's URL by host name. The test then
 * waits for the function queued by max.submit to run and cache its result, which readLater
 * returns.
 */
package com.milelio.shad.engine.seadragon.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milelio.shad.engine.seadragon.engine.JsEngine;
import com.milelio.shad.engine.seadragon.integration.ability.increase.permission.PermissionAbility;
import com.sunmi.max.app.MaxTestApp;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * A model function's common APIs (api/v1/commonApi.js): locks, day sequences, crypto, cache, permission codes,
 * async submit, console.sql/debug, HTTP calls to the local server by a host name (this JVM maps www.baidu.com to
 * 127.0.0.1) and the APIs marked unsupported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonApisNetTest {

    /**
     * Model code evaluated by the pool; max.biz.later adds its two arguments, tries a nested
     * submit and caches both outcomes under "later" for 60, and readLater returns that entry as
     * JSON text.
     */
    static final String JS = String.join("\n",
            "function t(o, k, f) { try { o[k] = f(); } catch (e) { o[k] = e.message; } }",
            "max.biz.common = function (req) {",
            "  var p = req.MAX_CLOUD_REQUEST_BODY, o = {}, r = [];",
            "  t(o, 'lock', () => [max.lock.tryLock('k', 100, 5000, 'MILLISECONDS'), max.lock.tryLock('k', 100, 5000, 'MILLISECONDS'),",
            "      max.lock.unlock('k'), max.lock.tryLock('k', 5000, 5000, 'MILLISECONDS'),",
            // a lease of 300 ms ends by itself: the next one waiting gets the lock
            "      max.lock.tryLock('lease', 0, 300, 'MILLISECONDS'), max.lock.tryLock('lease', 5000, 300, 'MILLISECONDS'),",
            // a lease of 1 hour is an hour, not 1 ms: the next one waiting 500 ms does not get the lock
            "      max.lock.tryLock('hour', 0, 1, 'HOURS'), max.lock.tryLock('hour', 500, 5000, 'MILLISECONDS'), max.lock.unlock('hour')]);",
            "  t(o, 'seq', () => [max.seq.uniqueByDay('a', false), max.seq.uniqueByDay('a'), max.seq.uniqueByDay('b', false),",
            "      max.seq.uniqueByDay('a', true), max.seq.next('a'), max.seq.next('a'), max.seq.nextByDay('a')]);",
            // a trailing argument left out: the Java side's own check answers
            "  o.missing = [() => max.seq.next(), () => max.crypto.sha('SHA-256'), () => max.dao.commitTransaction(), () => max.dao.rollbackTransaction()]",
            "      .map(f => { try { f(); } catch (e) { return e.message; } });",
            "  t(o, 'md5', () => max.crypto.md5('tea'));",
            "  t(o, 'sha', () => max.crypto.sha('SHA-256', 'tea'));",
            "  t(o, 'sign', () => max.crypto.sha256withRSA('tea', p[0]));",
            "  t(o, 'verify', () => [max.crypto.sha256withRSAVerify(o.sign, 'tea', p[1]), max.crypto.sha256withRSAVerify(o.sign, 'tee', p[1])]);",
            "  t(o, 'hmac', () => [max.crypto.hmacSHA256('tea', 'key', 'hex'), max.crypto.hmacSHA256('tea', 'key', 'base64'), max.crypto.hmacSHA256('tea', 'key')]);",
            "  t(o, 'aes', () => { var s = max.crypto.aesEncrypt('tea', 'salt'), s2 = max.crypto.aesEncrypt('tea', 'salt');",
            "      return [s != 'tea', s != s2, max.crypto.aesDecrypt(s, 'salt'), max.crypto.aesDecrypt(s2, 'salt')]; });",
            "  t(o, 'cache', () => [max.cache.set('c', {a: 1}, 60), max.cache.get('c', 0), max.cache.set('d', 'x'), max.cache.get('d'),",
            "      max.cache.remove('c'), max.cache.get('c', 0)]);",
            "  t(o, 'perm', () => max.permission.getCodes('m1', 's9').permCodes);",
            "  t(o, 'submit', () => [max.submit('max.biz.later', [1, 2]), (() => { try { max.submit('later', []); } catch (e) { return e.message; } })()]);",
            "  console.sql('select 1', {a: 1}); console.debug('dbg', [1]);",
            "  var on = {success: x => r.push(x.status + ' ' + JSON.stringify(x.body)), fail: e => r.push('fail ' + e)};",
            "  max.request.get(Object.assign({url: p[2] + '/echo?x=1', headers: {h: 'v'}}, on));",
            "  max.request.post(Object.assign({url: p[2] + '/echo', params: {a: 1}}, on));",
            "  max.request.put(Object.assign({url: p[2] + '/echo', headers: {'Content-Type': 'application/x-www-form-urlencoded'}, params: {a: 1, b: 'x y'}}, on));",
            "  max.request.delete(Object.assign({url: p[2] + '/echo'}, on));",
            "  max.request.get(Object.assign({url: p[2] + '/text'}, on));",
            "  max.request.get(Object.assign({url: p[2] + '/none'}, on));",
            "  ['http://localhost:1/', 'http://127.0.0.2:1/', 'http://[::1]:1/'].forEach(u => t(o, u, () => max.request.get(Object.assign({url: u}, on))));",
            "  o.requests = r;",
            "  o.unsupported = [max.request.maxBackendHeader, max.qrcode.generateBatchAndPack, max.message.mqttPush, max.message.deviceNotify,",
            "      max.email.send, max.mq.normal, max.mq.order, max.mq.delay].concat(Object.values(max.tmp))",
            "      .map(f => { try { f(); } catch (e) { return e.message; } });",
            "  return JSON.stringify(o);",
            "};",
            "max.biz.later = function (a, b) {",
            "  var nested; try { max.submit('max.biz.later', []); } catch (e) { nested = e.message; }",
            "  max.cache.set('later', {sum: a + b, nested: nested}, 60);",
            "};",
            "max.biz.readLater = function () { return JSON.stringify(max.cache.get('later', 0)); };");

    @Test
    public void commonApisFromAModelFunction() throws Exception {
        // Port 0 lets the system pick a free port, which server.port() gives later for the URL.
        LocalServer server = LocalServer.start(0);
        // Each part goes through String.valueOf, so a missing query, header or Content-Type shows
        // as "null"; a GET's empty body shows as "".
        server.on("/echo", r -> LocalServer.Response.json(JSON.toJSONString(List.of(r.method, String.valueOf(r.query), String.valueOf(r.header("h")),
                String.valueOf(r.header("Content-Type")), r.bodyText()))));
        server.on("/text", r -> new LocalServer.Response(200, "text/plain", "tea".getBytes(StandardCharsets.UTF_8)));
        // A fresh 2048-bit RSA pair each run means the signature can't be a fixed expected string,
        // so it is checked with the JDK verifier instead.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        ModelApisAppTest.startPool(JS);
        ModelApisAppTest.CONTEXT.setUserId("u1");
        // User u1 gets the code order.refund, which getCodes('m1', 's9') must return.
        PermissionAbility.getInstance().setUserPermissionCodes("u1", List.of("order.refund"), null);
        JSONObject o = JSON.parseObject((String) ModelApisAppTest.call("common", Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()),
                Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()), "http://www.baidu.com:" + server.port()));

        // By position: k taken; a second try on k fails after 100 ms; unlock; k taken again; lease
        // taken; the next waiter gets lease once its 300 ms end; hour taken; a 500 ms wait on hour
        // fails; unlock hour.
        assertEquals("[true,false,true,true,true,true,true,false,true]", o.getString("lock"));
        // the day's sequences count per name; with the worker id: terminal identifier + worker id + value; next runs on
        // its own, nextByDay is the day's sequence
        assertEquals("[1,2,1,353,1,2,4]", o.getString("seq"));
        assertEquals(List.of("call api [doBizSeqNext] error, message: sequence biz name can not be empty",
                "call api [doSha] error, message: encrypt data can not be empty",
                "call api [doCommitTransaction] error, message: transaction id can not be empty",
                "call api [doRollbackTransaction] error, message: transaction id can not be empty"), o.getJSONArray("missing"));
        // MD5 of "tea" as lowercase hex.
        assertEquals("7239ea2b5dc943f61f3c0a0276c20974", o.getString("md5"));
        // HexFormat.of() writes lowercase, so the function's SHA-256 hex must be lowercase too.
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest("tea".getBytes(StandardCharsets.UTF_8))), o.getString("sha"));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(pair.getPublic());
        verifier.update("tea".getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.getDecoder().decode(o.getString("sign"))));
        // The signature verifies for "tea" and fails for "tee".
        assertEquals("[true,false]", o.getString("verify"));
        String hmac = "300fb267ae149d11c584ef6523d9e4b45e587714d4af1b5ec882e82c4c8999df";
        // Hex, then Base64 of the same bytes; with no format given the result is hex.
        assertEquals(List.of(hmac, Base64.getEncoder().encodeToString(HexFormat.of().parseHex(hmac)), hmac), o.getJSONArray("hmac"));
        // the same text twice gives two texts, as each one has its own IV
        assertEquals("[true,true,\"tea\",\"tea\"]", o.getString("aes"));
        // By position: set true, get {a:1}, set without a lifetime true, get "x", remove true,
        // then get after removal null.
        assertEquals("[true,{\"a\":1},true,\"x\",true,null]", o.getString("cache"));
        assertEquals("[\"order.refund\"]", o.getString("perm"));
        // "max.biz.later" is accepted, while "later" without the prefix is refused.
        assertEquals("[true,\"call api [doFunctionSubmit] error, message: The asynchronous invocation only supports domain services and business services\"]",
                o.getString("submit"));
        // Each argument is followed by a comma after the SHAD prefix, hence the trailing commas.
        assertEquals(List.of("SHAD::Sql::select 1,{\"a\":1},", "SHAD::debug::dbg,[1],"), ShadowLog.getLogsForTag(JsEngine.class.getName()).stream()
                .map(l -> l.msg).filter(m -> m.startsWith("SHAD::Sql") || m.startsWith("SHAD::debug")).toList());
        // GET sends its query and header with no Content-Type and an empty body; POST sends params
        // as JSON with charset utf-8; the form PUT encodes the space as +; DELETE with no params
        // sends "{}"; /text gives "tea"; unregistered /none fails with 404.
        assertEquals(List.of("200 [\"GET\",\"x=1\",\"v\",\"null\",\"\"]", "200 [\"POST\",\"null\",\"null\",\"application/json;charset=utf-8\",\"{\\\"a\\\":1}\"]",
                "200 [\"PUT\",\"null\",\"null\",\"application/x-www-form-urlencoded\",\"a=1&b=x+y\"]",
                "200 [\"DELETE\",\"null\",\"null\",\"application/json;charset=utf-8\",\"{}\"]", "200 \"tea\"", "fail code = 404, message = Not Found"),
                o.getJSONArray("requests"));
        for (String url : new String[]{"http://localhost:1/", "http://127.0.0.2:1/", "http://[::1]:1/"}) {
            assertEquals("call api [doRequestGet] error, message: Invalid request URL", o.getString(url));
        }
        // 18 is the 8 APIs named in the list plus every function in max.tmp, so max.tmp holds 10.
        assertEquals(18, o.getJSONArray("unsupported").size());
        // The whole list is the failure message, so a mismatch shows which API answered
        // differently.
        assertTrue(o.getString("unsupported"), o.getJSONArray("unsupported").stream().allMatch(m -> String.valueOf(m).endsWith("the api is not support")));

        // the submitted function ran later on the pool, where a nested submit is refused
        MaxTestApp.pump(() -> !"null".equals(ModelApisAppTest.call("readLater")), 60000);
        // 1 + 2 gives 3; the nested message shows a submit from inside a submitted function is
        // refused.
        assertEquals("{\"sum\":3,\"nested\":\"call api [doFunctionSubmit] error, message: Nested calls to asynchronous services are not allowed\"}",
                ModelApisAppTest.call("readLater"));
        server.stop();
    }
}
