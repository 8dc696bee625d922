/*
 * Keeps the latest dynamic domain configuration and the one stored before it, and answers host
 * lookups from the latest one. init validates the settings, then builds the refresh handler and
 * runs a first fetch under a double-checked lock; that fetch calls back into updateDTO. After
 * that, init marks the holder ready so later calls return early. getGWHost and replaceUrlHost read
 * only latestDTO and throw until some fetch has stored a value, even after init has returned. The
 * refresh handler reads both stored values back to choose which change event to publish.
 */
package com.milelio.platform.dynamic.core;

import com.milelio.platform.dynamic.config.InitConfig;
import com.milelio.platform.dynamic.dto.DynamicConfigDTO;
import com.milelio.platform.dynamic.dto.DynamicDTO;
import com.milelio.platform.dynamic.exception.DynamicConfigException;
import com.milelio.platform.dynamic.utils.UrlUtil;
import com.milelio.platform.dynamic.utils.ValidateUtil;

import java.util.Objects;

class DynamicConfigHolder {

    /**
     * Value stored before latestDTO. After the first accepted update it is the same object as
     * latestDTO, which the refresh handler treats as the first-initialisation case.
     */
    private DynamicDTO previousDTO;

    private DynamicDTO latestDTO;

    private DynamicConfigRefreshHandler refreshHandler;

    private volatile boolean init = false;

    public DynamicConfigHolder() {
    }

    /**
     * 初始化动态域名
     *
     * @param initConfig initConfig
     */
    public void init(InitConfig initConfig) {
        ValidateUtil.validate(initConfig);

        // Unsynchronised fast path. init is volatile and is written after refreshHandler, so a
        // thread that sees true also sees the handler.
        if (init) {
            return;
        }

        synchronized (this) {
            // Checked again under the lock so that two threads racing past the first check build
            // only one handler.
            if (init) {
                return;
            }

            this.refreshHandler = new DynamicConfigRefreshHandler(initConfig, this);
            this.refreshHandler.refreshConfig();
            // Set only after the first fetch returns, so a concurrent caller waits on the lock
            // instead of treating an unfetched holder as ready.
            init = true;
        }

    }

    public void updateDTO(DynamicDTO latest) {
        // A response with no data or no primary block is dropped, so both stored values keep their
        // earlier state.
        if (latest == null) {
            return;
        }

        if (latest.getPrimary() == null) {
            return;
        }


        // The first accepted value fills both slots with one reference, and each later value
        // shifts the old latest into previousDTO. For example, updates A, B, C leave
        // previous/latest as A/A, then A/B, then B/C.
        if (previousDTO == null) {
            previousDTO = latest;
        } else {
            previousDTO = latestDTO;
        }

        latestDTO = latest;

    }


    /**
     * Checks latestDTO rather than the init flag, so if the first fetch failed, lookups still
     * throw after init.
     */
    private void hasInit() {
        if (latestDTO == null) {
            throw new DynamicConfigException("Please perform initialization operations first");
        }

    }

    /**
     * @return 长城域名
     */
    public String getGWHost() {

        hasInit();

        // Primary wins when enabled, otherwise the disaster-recovery domain; null when neither has
        // an enabled domain. A null flag on a non-null domain counts as not enabled.
        DynamicConfigDTO primaryConfig = latestDTO.getPrimary();
        if (primaryConfig != null
                && primaryConfig.getGwDomain() != null &&
                Boolean.TRUE.equals(primaryConfig.getEnabled())) {
            return primaryConfig.getGwDomain();
        }

        DynamicConfigDTO drConfig = latestDTO.getDr();
        if (drConfig != null
                && drConfig.getGwDomain() != null &&
                Boolean.TRUE.equals(drConfig.getEnabled())) {
            return drConfig.getGwDomain();
        }
        return null;
    }

    /**
     * @param originReq 待替换的url
     * @return 替换长城域名后的url
     */
    public String replaceUrlHost(String originReq) {

        hasInit();

        // 提取到原始的长城域名
        String sourceDomain = UrlUtil.extractDomain(originReq);

        if (sourceDomain == null) {
            return originReq;
        }

        String finalReq = originReq;

        // A URL on the primary domain moves to an enabled dr domain only when the primary is not
        // enabled. A URL on the dr domain moves back only when the primary is enabled. Any other
        // URL is matched against originalPrimary below. Example: primary p is disabled and dr d is
        // enabled, so a URL whose host is p comes back with host d.
        DynamicConfigDTO primary = latestDTO.getPrimary();
        // 如果请求的域名是主动态域名
        if (primary != null && primary.getGwDomain() != null) {

            if (sourceDomain.equals(primary.getGwDomain())) {

                // 判定可用率是否是开启状态，如果是开启状态，直接使用主域名；如果是在关闭状态，则使用容灾域名
                if (Boolean.TRUE.equals(primary.getEnabled())) {
                    // 主动态长城域名可用，不需要做替换
                    return originReq;
                }

                // 判定容灾域名是否可用，如果可用，则替换容灾域名；如果不可用，则不替换
                DynamicConfigDTO drConfig = latestDTO.getDr();
                if (drConfig != null && drConfig.getGwDomain() != null &&
                        Boolean.TRUE.equals(drConfig.getEnabled())) {

                    // String.replace swaps every occurrence of the domain text in the URL,
                    // including any in its path or query.
                    finalReq = finalReq.replace(sourceDomain, drConfig.getGwDomain());
                }

                return finalReq;
            }
            // 如果请求的域名是容灾长城域名
            else {
                DynamicConfigDTO drConfig = latestDTO.getDr();
                // Objects.equals keeps a null dr domain from matching, since sourceDomain is
                // non-null here. When the primary is not enabled, control falls through to the
                // originalPrimary check instead of returning.
                if (drConfig != null && Objects.equals(sourceDomain, drConfig.getGwDomain())) {
                    // 判定主域名是否可用，如果可用则替换成主域名
                    if (Boolean.TRUE.equals(primary.getEnabled())) {
                        finalReq = finalReq.replace(sourceDomain, primary.getGwDomain());
                        return finalReq;
                    }
                }
            }

        }


        // 请求原始主域名，但是原始主域名和当前的主域名不一致，需要做替换
        DynamicConfigDTO originalPrimary = latestDTO.getOriginalPrimary();
        // Reached when the primary block or its domain is absent, when the host matched neither
        // primary nor dr, or when it matched dr while the primary is not enabled. Prefers an
        // enabled current primary, then an enabled dr, and otherwise leaves the URL unchanged.
        if (originalPrimary != null && Objects.equals(sourceDomain, originalPrimary.getGwDomain())) {
            // 如果当前主域名有效，替换为当前域名
            if (primary != null && primary.getGwDomain() != null &&
                    Boolean.TRUE.equals(primary.getEnabled())) {
                finalReq = finalReq.replace(sourceDomain, primary.getGwDomain());
                return finalReq;
            }

            DynamicConfigDTO drConfig = latestDTO.getDr();
            if (drConfig != null && drConfig.getGwDomain() != null &&
                    Boolean.TRUE.equals(drConfig.getEnabled())) {
                finalReq = finalReq.replace(sourceDomain, drConfig.getGwDomain());
            }

        }


        return finalReq;
    }

    /**
     * Read by the refresh handler right after updateDTO to build the change event.
     */
    public DynamicDTO getLatestDTO() {
        return latestDTO;
    }

    public DynamicDTO getPreviousDTO() {
        return previousDTO;
    }

    /**
     * refreshHandler is assigned only inside init, so this must follow init. It fetches again
     * using the settings captured then.
     */
    public void refreshDomain() {
        this.refreshHandler.refreshConfig();
    }
}
