/*
 * Defines the service contract for model migration: extremityRegistry takes a
 * ModelExtremityRegistryReq and queryLatestDeployInfo takes a ModelLatestDeployInfoReq, and each
 * also takes a tntInstCode string alongside the request.
 */
package com.milelio.shad.integration;

import com.milelio.shad.integration.dto.ModelLatestDeployInfoDTO;
import com.milelio.shad.integration.request.ModelExtremityRegistryReq;
import com.milelio.shad.integration.request.ModelLatestDeployInfoReq;
import com.milelio.shad.integration.response.ModelExtremityRegistryResp;

public interface ModelMigrateService {

    /**
     * 内部服务迁移调用，模型注册服务
     */
    ModelExtremityRegistryResp extremityRegistry(String tntInstCode, ModelExtremityRegistryReq registryReq);

    /**
     * 查询最新模型发包信息
     */
    ModelLatestDeployInfoDTO queryLatestDeployInfo(String tntInstCode, ModelLatestDeployInfoReq latestDeployInfoReq);
}
