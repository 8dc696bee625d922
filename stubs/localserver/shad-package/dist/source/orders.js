// Model functions of the sample package: create an order, list the orders of a store.
max.biz.createOrder = function (req) {
    var order = req.MAX_CLOUD_REQUEST_BODY[0];
    return max.dao.create('orders', order);
};

max.biz.listOrders = function (req) {
    var storeId = req.MAX_CLOUD_REQUEST_BODY[0];
    return max.dao.select('select id, title, amount from orders where store_id = ? order by id', storeId);
};
