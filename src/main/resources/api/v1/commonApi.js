// V1 common APIs: locks, sequences, crypto, HTTP, cache, permissions, async calls and the rest.
max.lock = {tryLock: max.private.api('doTryLock', 4), unlock: max.private.api('doUnlock', 1)};
max.seq = {
    next: max.private.api('doBizSeqNext', 1),
    nextByDay: max.private.api('doBizSeqNextByDay', 1),
    uniqueByDay: max.private.api('doBizSeqUniqueByDay', 2)
};
max.crypto = {
    md5: max.private.api('doMd5', 1),
    sha: max.private.api('doSha', 2),
    sha256withRSA: max.private.api('doSha256withRSA', 2),
    sha256withRSAVerify: max.private.api('doSha256withRSAVerify', 3),
    hmacSHA256: max.private.api('doHmacSHA256', 3),
    aesEncrypt: max.private.api('doAesEncrypt', 2),
    aesDecrypt: max.private.api('doAesDecrypt', 2)
};
max.request = {
    get: max.private.api('doRequestGet'),
    post: max.private.api('doRequestPost'),
    put: max.private.api('doRequestPut'),
    delete: max.private.api('doRequestDelete'),
    postBySignRsa: max.private.api('doRequestPostBySignRsa'),
    maxBackendHeader: max.private.api('doMaxBackendHeader')
};
max.cache = {set: max.private.api('doCacheSet', 3), get: max.private.api('doCacheGet', 2), remove: max.private.api('doCacheRemove', 1)};
max.permission = {getCodes: max.private.api('doGetPermissionCodes', 3)};
max.image = {urlToBase64: max.private.api('doUrlToBase64', 1)};
max.qrcode = {generateBatchAndPack: max.private.api('doGenerateBatchAndPack')};
max.message = {mqttPush: max.private.api('doMqttPush'), deviceNotify: max.private.api('doDeviceNotify')};
max.email = {send: max.private.api('doEmailSend')};
max.mq = {
    normal: max.private.api('doNormalMessageQueue'),
    order: max.private.api('doOrderMessageQueue'),
    delay: max.private.api('doDelayMessageQueue')
};
// Runs max.biz.* / max.domain.* later on the engine pool: submit('max.biz.fn', [args]).
max.submit = max.private.api('doFunctionSubmit');
max.tmp = {};
['Download', 'Upload', 'Read', 'Write', 'Delete', 'List', 'Unzip', 'Zip', 'ImportExcel', 'ExportExcel'].forEach(function (n) {
    max.tmp[n.charAt(0).toLowerCase() + n.slice(1)] = max.private.api('doTmp' + n);
});
