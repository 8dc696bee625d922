/*
 * Registers hashing, signing, signature-check and AES functions on a QuickJS global object so
 * scripts can call them by the names in CommonApiEnum. Each registration wraps a lambda through
 * JSApiExecuteTemplate that checks required arguments with ValidateUtil, casts them to String and
 * hands them to CryptoUtil, AesUtil or hutool's MD5. init binds the names and clear removes them
 * again. Subclasses can reuse the two protected registrations for MD5 and SHA256withRSA.
 */
package com.milelio.shad.engine.seadragon.api.base.crypto;

import cn.hutool.crypto.digest.MD5;

import com.google.common.base.Charsets;
import com.milelio.shad.engine.seadragon.api.ClearApiUtil;
import com.milelio.shad.engine.seadragon.api.JSApiExecuteTemplate;
import com.milelio.shad.engine.seadragon.api.QuickJsApi;
import com.milelio.shad.engine.seadragon.api.enums.CommonApiEnum;
import com.milelio.shad.engine.seadragon.enums.SeaDragonErrorEnum;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.milelio.shad.engine.seadragon.utils.AesUtil;
import com.milelio.shad.engine.seadragon.utils.CryptoUtil;
import com.milelio.shad.engine.seadragon.utils.ValidateUtil;
import com.whl.quickjs.wrapper.JSObject;

/**
 * 加密、编码类
 */
public abstract class AbstractCryptoApi implements QuickJsApi {

    /**
     * 注入qjs引擎: DO_MD5
     *
     * @param mGlobal 全局属性结构体
     */
    protected void initMd5(JSObject mGlobal, ModelFunctionRequest request) {
        // Computes the MD5 digest of the UTF-8 bytes of argument 0 and returns it to the script as
        // a hex string; an empty argument fails with ENCRYPT_CONTENT_EMPTY.
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_MD5.getName(), (receiver, arguments) -> {
            ValidateUtil.notEmpty(arguments[0], SeaDragonErrorEnum.ENCRYPT_CONTENT_EMPTY);
            String content = (String) arguments[0];
            return MD5.create().digestHex(content, Charsets.UTF_8);
        }, request);
    }

    /**
     * 注入qjs引擎: DO_SHA256WITH_RSA
     *
     * @param mGlobal 全局属性结构体
     */
    protected void initSha256withRSA(JSObject mGlobal, ModelFunctionRequest request) {
        // Argument 0 is the content to sign and argument 1 the secret key string; the format of
        // the returned signature is whatever CryptoUtil.sha256withRSA produces.
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_SHA256WITH_RSA.getName(), (receiver, arguments) -> {
            ValidateUtil.notEmpty(arguments[0], SeaDragonErrorEnum.ENCRYPT_CONTENT_EMPTY);
            ValidateUtil.notEmpty(arguments[1], SeaDragonErrorEnum.ENCRYPT_SECRET_EMPTY);
            String content = (String) arguments[0], secret = (String) arguments[1];
            return CryptoUtil.sha256withRSA(content, secret);
        }, request);
    }

    /**
     * 注入qjs引擎: DO_HMAC_SHA256
     *
     * @param mGlobal 全局属性结构体
     */
    private void initHmacSHA256(JSObject mGlobal, ModelFunctionRequest request) {
        // Argument 2 names the result encoding and, unlike the first two, is not validated, so it
        // is passed on to CryptoUtil unchecked.
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_HMAC_SHA256.getName(), (receiver, arguments) -> {
            ValidateUtil.notEmpty(arguments[0], SeaDragonErrorEnum.ENCRYPT_CONTENT_EMPTY);
            ValidateUtil.notEmpty(arguments[1], SeaDragonErrorEnum.ENCRYPT_SECRET_EMPTY);
            String content = (String) arguments[0], secret = (String) arguments[1], type = (String) arguments[2];
            return CryptoUtil.hmacSHA256WithResultEncoding(content, secret, type);
        }, request);
    }

    /**
     * SHA256_WITH_RSA_VERIFY
     */
    private void initSha256withRSAVerify(JSObject mGlobal, ModelFunctionRequest request) {
        // Scripts pass sign, content, public key in that order, but CryptoUtil receives content,
        // key, sign; keep this reordering in step if either side's parameter order changes.
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.SHA256_WITH_RSA_VERIFY.getName(), (receiver, arguments) -> {
            ValidateUtil.notEmpty(arguments[0], SeaDragonErrorEnum.VERIFY_SIGN_EMPTY);
            ValidateUtil.notEmpty(arguments[1], SeaDragonErrorEnum.ENCRYPT_CONTENT_EMPTY);
            ValidateUtil.notEmpty(arguments[2], SeaDragonErrorEnum.VERIFY_PUBLIC_KEY_EMPTY);
            String sign = (String) arguments[0], content = (String) arguments[1],
                    key = (String) arguments[2];
            return CryptoUtil.veritySha256withRSA(content, key, sign);
        }, request);
    }

    /**
     * HmacSHA256，结果为Base64编码
     *
     * @param mGlobal 全局属性结构体
     */
    private void initHmacSHA256WithBase64(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_HMAC_SHA256.getName(), (receiver, arguments) -> {
            ValidateUtil.notEmpty(arguments[0], SeaDragonErrorEnum.ENCRYPT_CONTENT_EMPTY);
            ValidateUtil.notEmpty(arguments[1], SeaDragonErrorEnum.ENCRYPT_SECRET_EMPTY);
            String content = (String) arguments[0], secret = (String) arguments[1];
            return CryptoUtil.hmacSHA256WithBase64(content, secret);
        }, request);
    }

    /**
     * sha编码
     */
    private void initSha(JSObject mGlobal, ModelFunctionRequest request) {
        // Argument 0 is the digest algorithm name and argument 1 the content; both must be
        // non-empty, and resolving the algorithm name is left to CryptoUtil.sha.
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.SHA.getName(), (receiver, arguments) -> {
            ValidateUtil.notEmpty(arguments[0], SeaDragonErrorEnum.ALGORITHM_EMPTY);
            ValidateUtil.notEmpty(arguments[1], SeaDragonErrorEnum.ENCRYPT_CONTENT_EMPTY);
            String algorithm = (String) arguments[0];
            String content = (String) arguments[1];
            return CryptoUtil.sha(algorithm, content);
        }, request);
    }

    private void initAesEncrypt(JSObject mGlobal, ModelFunctionRequest request) {
        // Encrypts argument 0 using argument 1 as the salt; content and salt must both be
        // non-empty, and each reports its own error code when it is empty.
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.AES_ENCRYPT.getName(), (receiver, arguments) -> {
            ValidateUtil.notEmpty(arguments[0], SeaDragonErrorEnum.ENCRYPT_CONTENT_EMPTY);
            ValidateUtil.notEmpty(arguments[1], SeaDragonErrorEnum.AES_SALT_EMPTY);
            String content = (String) arguments[0];
            String salt = (String) arguments[1];
            return AesUtil.encrypt(content, salt);
        }, request);
    }

    private void initAesDecrypt(JSObject mGlobal, ModelFunctionRequest request) {
        // Takes the same argument order as encrypt, content then salt, but reports empty content
        // with DECRYPT_CONTENT_EMPTY instead of the encrypt code.
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.AES_DECRYPT.getName(), (receiver, arguments) -> {
            ValidateUtil.notEmpty(arguments[0], SeaDragonErrorEnum.DECRYPT_CONTENT_EMPTY);
            ValidateUtil.notEmpty(arguments[1], SeaDragonErrorEnum.AES_SALT_EMPTY);
            String content = (String) arguments[0];
            String salt = (String) arguments[1];
            return AesUtil.decrypt(content, salt);
        }, request);
    }

    /**
     * Registers seven functions, one name per call, and clear lists the same seven names, so keep
     * the two lists in step when adding or removing a function.
     */
    @Override
    public void init(JSObject mGlobal, ModelFunctionRequest request, ModelFunctionRequestContext context) {
        initMd5(mGlobal, request);
        initSha256withRSA(mGlobal, request);
        initHmacSHA256(mGlobal, request);
        initSha256withRSAVerify(mGlobal, request);
        initSha(mGlobal, request);
        initAesEncrypt(mGlobal, request);
        initAesDecrypt(mGlobal, request);
    }

    @Override
    public void clear(JSObject mGlobal) {
        // Takes the names as varargs; the order differs from init, but the set of names is the
        // same.
        ClearApiUtil.clearApi(mGlobal,CommonApiEnum.DO_MD5.getName(),CommonApiEnum.DO_SHA256WITH_RSA.getName(),
                CommonApiEnum.DO_HMAC_SHA256.getName(), CommonApiEnum.SHA256_WITH_RSA_VERIFY.getName(),
                CommonApiEnum.AES_ENCRYPT.getName(),CommonApiEnum.AES_DECRYPT.getName(),
                CommonApiEnum.SHA.getName());
    }
}
