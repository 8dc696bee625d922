package com.sunmi.max.mudskipper.integration;

import com.sunmi.max.mudskipper.integration.dto.DownwardDataQueryReq;
import com.sunmi.max.mudskipper.integration.dto.UpwardDataSaveReq;

import java.util.List;
import java.util.Map;

/**
 * The model data gateway: cloud rows changed since a version, and the upload of local rows.
 */
public interface DataSyncService {

    /**
     * Returns the changed rows per table.
     */
    Map<String, List<Map<String, Object>>> queryDownwardData(String host, String modelDataEnv, DownwardDataQueryReq req);

    /**
     * Returns, per table, the ids the gateway has stored.
     */
    Map<String, List<String>> saveUpwardData(String host, String modelDataEnv, UpwardDataSaveReq req);
}
