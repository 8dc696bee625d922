/*
 * Fetches the dynamic domain configuration over HTTP, stores it in the holder and tells registered
 * listeners what changed. Construction registers the configured listeners and log handler. Each
 * refreshConfig turns InitConfig fields into a JSON body and POSTs it to the main domain, then to
 * each backup domain in order until one succeeds. A successful result goes through updateDTO and
 * is then compared as previous against latest to pick at most one change event. When every host
 * fails, listeners get a failure event naming the hosts. Listener exceptions are logged so one
 * failing listener does not stop the rest.
 */
package com.milelio.platform.dynamic.core;

import com.milelio.platform.dynamic.config.InitConfig;
import com.milelio.platform.dynamic.dto.DynamicConfigDTO;
import com.milelio.platform.dynamic.dto.DynamicDTO;
import com.milelio.platform.dynamic.dto.Result;
import com.milelio.platform.dynamic.enums.SwitchTypeEnum;
import com.milelio.platform.dynamic.listener.ConfigChangeEvent;
import com.milelio.platform.dynamic.listener.ConfigChangeListener;
import com.milelio.platform.dynamic.listener.ConfigQueryFailEvent;
import com.milelio.platform.dynamic.listener.DynamicConfigListenerHolder;
import com.milelio.platform.dynamic.req.DynamicConfigReq;
import com.milelio.platform.dynamic.utils.JsonUtil;
import com.milelio.platform.dynamic.utils.OkHttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class DynamicConfigRefreshHandler {
    /**
     * Written into the result when the server answers with a non-2xx status; FAIL_CODE marks a
     * request that ended in an IOException.
     */
    private final static String ERROR_CODE = "-2";

    private final static String FAIL_CODE = "-3";

    private InitConfig config;

    private final DynamicConfigHolder configHolder;

    public DynamicConfigRefreshHandler(InitConfig config, DynamicConfigHolder configHolder) {
        this.configHolder = configHolder;
        this.config = config;
        // Registration runs in the constructor, so listeners and the log handler are in place
        // before the first refreshConfig that init triggers.
        register();
    }

    private void register() {
        // 注册监听器
        DynamicConfigListenerHolder.register(config.getListenerList());

        // 注册日志处理器
        DynamicConfigLogHolder.register(config.getDynamicConfigLog());
    }

    /**
     * Region, tenant, project code and env from InitConfig form the body sent to every host.
     */
    private DynamicConfigReq buildReq() {
        DynamicConfigReq req = new DynamicConfigReq();
        req.setRegion(this.config.getRegion());
        req.setTenant(this.config.getTenant());
        req.setProjectCode(this.config.getProjectCode());
        req.setEnv(this.config.getEnv());
        return req;
    }


    public void refreshConfig() {

        DynamicConfigReq req = buildReq();

        String domain = this.config.getDomain();

        String body = JsonUtil.toJson(req);

        Result<DynamicDTO> result = execute(domain, body);
        // A failed result covers a non-2xx status, an IOException and a parsed body whose own
        // success flag is false.
        if (!result.isSuccess()) {
            DynamicConfigLogHolder.warn(String.format("request host:%s result code:%s not success, will retry other backup hosts",
                    domain, result.getCode()));
            result = retryBakHosts(body);
        }

        if (result.isSuccess()) {
            // 刷新配置
            configHolder.updateDTO(result.getData());

            // 通知监听器
            eventNotify();
        } else {
            // 刷新配置失败
            failEventNotify();
        }
    }


    /**
     * 请求主域名和所有备用域名都请求失败
     */
    private void failEventNotify() {
        ConfigQueryFailEvent evt = new ConfigQueryFailEvent();

        // The main domain comes first, then every backup domain as configured, matching the order
        // in which they were tried.
        List<String> hostList = new ArrayList<>();

        hostList.add(this.config.getDomain());
        if (this.config.getBakDomains() != null && !this.config.getBakDomains().isEmpty()) {
            hostList.addAll(this.config.getBakDomains());
        }
        evt.setHosts(hostList);
        evt.setMessage("query all hosts fail");

        List<ConfigChangeListener> listeners = DynamicConfigListenerHolder.getListener();
        // Each listener is called in turn; an exception from one is logged and the loop moves on
        // to the next.
        for (ConfigChangeListener listener : listeners) {
            try {
                listener.onFail(evt);
            } catch (Exception e) {
                DynamicConfigLogHolder.error(
                        String.format("notify listener:%s on config query fail event error", listener.getClass().getName()),
                        e
                );
            }
        }

    }

    /**
     * 向监听器发布事件
     */
    private void eventNotify() {
        List<ConfigChangeListener> listeners = DynamicConfigListenerHolder.getListener();

        // With no listeners, the comparison is skipped entirely.
        if (listeners.isEmpty()) {
            return;
        }

        ConfigChangeEvent evt = compareDomain(configHolder.getPreviousDTO(), configHolder.getLatestDTO());

        // A null event means no change worth reporting, so nothing is sent.
        if (evt == null) {
            return;
        }

        for (ConfigChangeListener listener : listeners) {
            try {
                listener.subscribe(evt);
            } catch (Exception e) {
                DynamicConfigLogHolder.error(
                        String.format("notify listener:%s on config change event error", listener.getClass().getName()),
                        e
                );
            }
        }

    }

    /**
     * Maps the previous and latest snapshots to one switch type, or to null for no event. Same
     * object in both slots means first initialisation. Otherwise the checks run in this order:
     * primary domain and flag both unchanged; domain unchanged but flag changed; domain changed
     * while the primary is off and dr is usable; and finally PRIMARY_UPDATE for any other domain
     * change.
     */
    private ConfigChangeEvent compareDomain(DynamicDTO previousDTO, DynamicDTO latestDTO) {

        if (previousDTO == null || latestDTO == null) {
            return null;
        }

        DynamicConfigDTO previousPrimary = previousDTO.getPrimary();
        DynamicConfigDTO currentPrimary = latestDTO.getPrimary();

        if (previousPrimary == null || currentPrimary == null) {
            return null;
        }

        // Reference equality holds only after the first stored value, when updateDTO fills both
        // slots with one object. A refetch with equal content is a different object and skips this
        // branch.
        if (previousDTO == latestDTO) {
            // 首次初始化
            if (!Boolean.TRUE.equals(currentPrimary.getEnabled()) &&
                    latestDTO.getDr() != null &&
                    Boolean.TRUE.equals(latestDTO.getDr().getEnabled())) {
                // 首次初始化优先判定使用dr
                return new ConfigChangeEvent(SwitchTypeEnum.FIRST_INIT.getCode(),
                        latestDTO.getDr().getGwDomain(),
                        latestDTO.getDr().getMqttEndpoint(),
                        latestDTO.getDr().getApmDomain());
            }

            // 首次初始化使用Primary
            return new ConfigChangeEvent(SwitchTypeEnum.FIRST_INIT.getCode(),
                    latestDTO.getPrimary().getGwDomain(),
                    latestDTO.getPrimary().getMqttEndpoint(),
                    latestDTO.getPrimary().getApmDomain());
        }


        String previousPrimaryGwDomain = previousPrimary.getGwDomain();
        String currentPrimaryGwDomain = currentPrimary.getGwDomain();
        boolean previousEnabled = Boolean.TRUE.equals(previousPrimary.getEnabled());
        boolean currentEnabled = Boolean.TRUE.equals(currentPrimary.getEnabled());
        // Objects.equals on the Boolean flags treats two nulls as equal, while previousEnabled
        // counts null as off. While the primary stays enabled, nothing is reported. While it stays
        // off, an event comes only from a previously enabled dr that is now gone (DR_TO_PRIMARY)
        // or from a dr that became enabled (PRIMARY_TO_DR).
        if (Objects.equals(previousPrimaryGwDomain, currentPrimaryGwDomain) && Objects.equals(previousPrimary.getEnabled(), currentPrimary.getEnabled())) {
            if (previousEnabled) {
                // 可用率开启，无需提示
                return null;
            }

            // 主域名可用率关闭，需要检查是从dr关闭-->新启用，还是primary关闭-->新启用
            if (previousDTO.getDr() != null && Boolean.TRUE.equals(previousDTO.getDr().getEnabled())) {
                // A latest dr that is still present falls through to null, whether or not it is
                // still enabled.
                if (latestDTO.getDr() == null) {
                    // 从dr启用转向primary启用，上次使用的是dr，本次还是dr，但是新版本中关闭了dr
                    return new ConfigChangeEvent(SwitchTypeEnum.DR_TO_PRIMARY.getCode(),
                            latestDTO.getPrimary().getGwDomain(),
                            latestDTO.getPrimary().getMqttEndpoint(),
                            latestDTO.getPrimary().getApmDomain());
                }
            } else if (latestDTO.getDr() != null && Boolean.TRUE.equals(latestDTO.getDr().getEnabled())) {

                // 从primary启用转向dr启用，上次使用的是primary，本次启用dr
                return new ConfigChangeEvent(SwitchTypeEnum.PRIMARY_TO_DR.getCode(),
                        latestDTO.getDr().getGwDomain(),
                        latestDTO.getDr().getMqttEndpoint(),
                        latestDTO.getDr().getApmDomain());
            }

            return null;

        }
        // domain没有发生变化，但是使用状态发生变化
        else if (Objects.equals(previousPrimaryGwDomain, currentPrimaryGwDomain)) {

            // In this branch and the next one, a dr with a null flag counts as usable, because
            // only FALSE excludes it. Example: primary p goes from TRUE to FALSE while the dr flag
            // is null, which gives PRIMARY_TO_DR carrying the dr domains.
            if (previousEnabled) {
                // 上次使用的是主域名，主域名被关闭
                // 判定主域名是否开启了容灾域名
                DynamicConfigDTO dr = latestDTO.getDr();
                if (dr != null && !Boolean.FALSE.equals(dr.getEnabled())) {
                    // 返回dr的警告
                    return new ConfigChangeEvent(SwitchTypeEnum.PRIMARY_TO_DR.getCode(),
                            dr.getGwDomain(),
                            dr.getMqttEndpoint(),
                            dr.getApmDomain());
                }
            } else {
                // 上次使用的容灾域名，且开启了容灾域名，判定当前主域名是否开启可用率，如果开启可用率了，提示使用primary
                // 如果没有开启主域名的可用率，则无需处理
                if (previousDTO.getDr() != null && !Boolean.FALSE.equals(previousDTO.getDr().getEnabled())) {
                    // The previous primary was not enabled, so its flag changed to TRUE or between
                    // null and FALSE. The event is sent only if the previous dr was usable.
                    return new ConfigChangeEvent(SwitchTypeEnum.DR_TO_PRIMARY.getCode(),
                            currentPrimaryGwDomain,
                            currentPrimary.getMqttEndpoint(),
                            currentPrimary.getApmDomain());
                }
            }

            return null;

        }// 先判定，主域名是否禁用，禁用了优先使用容灾域名
        else if (!currentEnabled && latestDTO.getDr() != null && !Boolean.FALSE.equals(latestDTO.getDr().getEnabled())) {
            // 上次使用的主域名，但是主域名被禁用了，提示使用容灾域名
            if (previousDTO.getDr() != null && !Boolean.FALSE.equals(previousDTO.getDr().getEnabled())) {
                // With a usable dr both before and after, an event is raised only when the dr GW
                // domain itself changed.
                if (!Objects.equals(previousDTO.getDr().getGwDomain(), latestDTO.getDr().getGwDomain())) {
                    return new ConfigChangeEvent(SwitchTypeEnum.PRIMARY_TO_DR.getCode(),
                            latestDTO.getDr().getGwDomain(),
                            latestDTO.getDr().getMqttEndpoint(),
                            latestDTO.getDr().getApmDomain());
                }
            } else {
                // The previous dr was absent or FALSE, so moving onto the dr is always reported.
                return new ConfigChangeEvent(SwitchTypeEnum.PRIMARY_TO_DR.getCode(),
                        latestDTO.getDr().getGwDomain(),
                        latestDTO.getDr().getMqttEndpoint(),
                        latestDTO.getDr().getApmDomain());
            }

            return null;
        }


        // Reached only when the primary domain changed and either the current primary is enabled
        // or no usable dr exists. In the second case the event can carry a primary that is not
        // enabled.
        return new ConfigChangeEvent(SwitchTypeEnum.PRIMARY_UPDATE.getCode(),
                currentPrimaryGwDomain,
                currentPrimary.getMqttEndpoint(),
                currentPrimary.getApmDomain());
    }

    /**
     * Tries backup hosts in list order and returns the first successful result, skipping any entry
     * equal to the main domain since that one has just failed. Returns a failed result when the
     * list is null or empty, or when every host fails.
     */
    private Result<DynamicDTO> retryBakHosts(String body) {
        List<String> bakHosts = this.config.getBakDomains();

        if (bakHosts == null || bakHosts.isEmpty()) {
            DynamicConfigLogHolder.warn("other backup hosts not found");
            return Result.failed();
        }

        for (String host : bakHosts) {

            // 剔除主域名
            if (Objects.equals(this.config.getDomain(), host)) {
                continue;
            }

            Result<DynamicDTO> execute = execute(host, body);

            if (execute.isSuccess()) {
                return execute;
            }
        }


        return Result.failed();
    }

    private Result<DynamicDTO> execute(String host, String body) {

        // Starts as failed, and the callback overwrites it. The returned value is whatever the
        // callback wrote before post returned, so if no callback ran by then, it is still the
        // failed default.
        Result<DynamicDTO> result = Result.failed();

        String url = buildUrl(host);

        OkHttpUtil.getInstance().post(url, body, new OkHttpUtil.Callback() {
            @Override
            public void failed(int code, String msg) {
                result.setCode(ERROR_CODE);
                DynamicConfigLogHolder.error(String.format("response code:%s, not 2xx, request url:%s error msg:%s",
                        code, url, msg));
            }

            @Override
            public void success(String body) {
                // Called for a 2xx response. The success flag is copied from the parsed body, so a
                // 2xx whose body reports failure still counts as failed and leads to the backup
                // hosts.
                Result<DynamicDTO> dynamicDTOResult = JsonUtil.fromJsonToResult(body, DynamicDTO.class);

                result.setCode(dynamicDTOResult.getCode());
                result.setData(dynamicDTOResult.getData());
                result.setMsg(dynamicDTOResult.getMsg());
                result.setSuccess(dynamicDTOResult.isSuccess());
                result.setRequestId(dynamicDTOResult.getRequestId());
            }

            @Override
            public void error(IOException e) {
                result.setCode(FAIL_CODE);
                DynamicConfigLogHolder.error(String.format("request url:%s fail", url), e);
            }
        });

        return result;

    }

    private String buildUrl(String host) {

        // Only one trailing slash is removed, so "cfg/" becomes "cfg/app/dynamic/config" while
        // "cfg//" becomes "cfg//app/dynamic/config".
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }

        String path = "/app/dynamic/config";

        return String.join("", host, path);

    }
}
