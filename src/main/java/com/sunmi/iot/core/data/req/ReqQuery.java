/*
 * Query request for online devices; both constructors only delegate to BReq and add no fields.
 */
package com.sunmi.iot.core.data.req;

import com.sunmi.iot.core.data.base.BReq;

/**
 * ReqQuery 查询在线设备请求参数
 **/
public class ReqQuery extends BReq {

    public ReqQuery() {
    }

    public ReqQuery(String sn, String type) {
        super(sn, type);
    }

}
