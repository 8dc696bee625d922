// Model functions of the sample package: create an order, list the orders of a store.
max.biz.createOrder = function (req) {
    var order = req.MAX_CLOUD_REQUEST_BODY[0];
    return max.dao.create('orders', order);
};

max.biz.listOrders = function (req) {
    var storeId = req.MAX_CLOUD_REQUEST_BODY[0];
    return max.dao.select('select id, title, amount from orders where store_id = ? order by id', storeId);
};

// Numbers an order from the day's sequence under a lock, keeps the number in the cache, seals it
// (AES), and answers that with digests (MD5, HMAC-SHA256) and the current user's permission codes.
max.biz.checkout = function (req) {
    var locked = max.lock.tryLock('checkout', 1, 5, 'SECONDS');
    var no = String(max.seq.uniqueByDay('order', false));
    max.cache.set('lastNo', no, 60);
    var sealed = max.crypto.aesEncrypt(no, '1234567890abcdef');
    max.lock.unlock('checkout');
    return {locked: locked, no: no, cached: max.cache.get('lastNo', 60), opened: max.crypto.aesDecrypt(sealed, '1234567890abcdef'),
        md5: max.crypto.md5('tea'), hmac: max.crypto.hmacSHA256('tea', 'key', 'hex'), perms: max.permission.getCodes('m1', 's9', '').permCodes};
};
