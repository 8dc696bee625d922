/*
 * Binds three sequence functions into a QuickJS global object for one request. Each function is
 * backed by SqlLiteSequenceService and keyed by the request's tenant code, store name and
 * environment, plus a business name that the script passes in. init registers doBizSeqNext,
 * doBizSeqNextByDay and doBizSeqUniqueByDay, and clear removes the same three names. Subclasses
 * can override any single init method to change one function.
 */
package com.milelio.shad.engine.seadragon.api.base.sequence;

import com.milelio.shad.engine.mdrs.core.meta.DbContext;
import com.milelio.shad.engine.mdrs.exception.BizException;
import com.milelio.shad.engine.mdrs.manage.SeqManage;
import com.milelio.shad.engine.seadragon.api.ClearApiUtil;
import com.milelio.shad.engine.seadragon.api.JSApiExecuteTemplate;
import com.milelio.shad.engine.seadragon.api.QuickJsApi;
import com.milelio.shad.engine.seadragon.api.enums.CommonApiEnum;
import com.milelio.shad.engine.seadragon.enums.SeaDragonErrorEnum;
import com.milelio.shad.engine.seadragon.integration.ability.base.mdrs.sequence.SqlLiteSequenceService;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.milelio.shad.engine.seadragon.utils.ValidateUtil;
import com.whl.quickjs.wrapper.JSObject;

/**
 * 序列api
 */
public abstract class AbstractSequenceApi implements QuickJsApi {
    /**
     * Each registration captures the given request, so the functions always answer for that
     * request's tenant and store.
     */
    @Override
    public void init(JSObject mGlobal, ModelFunctionRequest request, ModelFunctionRequestContext context) {
        initBizSeqNext(mGlobal, request);
        initBizSeqNextByDay(mGlobal, request);
        initBizSeqUniqueByDay(mGlobal, request);
    }

    @Override
    public void clear(JSObject mGlobal) {
        // These names must match the ones registered in init, or a function would remain on the
        // global after clear.
        ClearApiUtil.clearApi(mGlobal,
                CommonApiEnum.DO_BIZ_SEQ_NEXT.getName(),
                CommonApiEnum.DO_BIZ_SEQ_NEXT_BY_DAY.getName(),
                CommonApiEnum.DO_BIZ_SEQ_UNIQUE_BY_DAY.getName()
        );
    }

    /**
     * 初始化 doBizSeqNext api
     */
    protected void initBizSeqNext(JSObject mGlobal, ModelFunctionRequest request) {
        // The script's first argument is the business name; an empty value fails with
        // SEQ_BIZ_NAME_EMPTY before any sequence lookup.
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_BIZ_SEQ_NEXT.getName(), (jsThis, args) -> {
            ValidateUtil.notEmpty(args[0], SeaDragonErrorEnum.SEQ_BIZ_NAME_EMPTY);
            String bizName = (String) args[0];

            // The first attempt reads the next value directly; a BizException is treated as a
            // missing sequence.
            try {
                return SqlLiteSequenceService.getInstance()
                        .nextSeq(request.getTntInstCode(), request.getStoreName(), bizName, request.getEnv());
            } catch (BizException e) {
                // 序列不存在时创建后重试
                SeqManage.getInstance().create(request.getTntInstCode() + "_" + request.getStoreName(), bizName);
                // The sequence is created under the key tenant code + "_" + store name (tenant
                // "T1" and store "s" give "T1_s") and read once more; a BizException from this
                // second read is not caught and propagates.
                return SqlLiteSequenceService.getInstance()
                        .nextSeq(request.getTntInstCode(), request.getStoreName(), bizName, request.getEnv());
            }
        }, request);
    }

    /**
     * 初始化 doBizSeqNextByDay api
     */
    protected void initBizSeqNextByDay(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_BIZ_SEQ_NEXT_BY_DAY.getName(), (jsThis, args) -> {
            ValidateUtil.notEmpty(args[0], SeaDragonErrorEnum.SEQ_BIZ_NAME_EMPTY);
            String bizName = (String) args[0];

            // Delegates to uniqueByDay with the same key parts; unlike doBizSeqNext, there is no
            // create-and-retry on BizException.
            return SqlLiteSequenceService.getInstance()
                    .uniqueByDay(request.getTntInstCode(), request.getStoreName(), bizName, request.getEnv());
        }, request);
    }

    /**
     * 初始化 doBizSeqUniqueByDay api
     */
    protected void initBizSeqUniqueByDay(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_BIZ_SEQ_UNIQUE_BY_DAY.getName(), (jsThis, args) -> {
            ValidateUtil.notEmpty(args[0], SeaDragonErrorEnum.SEQ_BIZ_NAME_EMPTY);
            String bizName = (String) args[0];

            // The optional second argument selects the prefixed form; null counts as false, and
            // any other value must be a Boolean or the cast fails.
            Object rawUnique = args[1];
            Boolean withWorkerId = rawUnique != null ? (Boolean) rawUnique : false;

            Long seq = SqlLiteSequenceService.getInstance()
                    .uniqueByDay(request.getTntInstCode(),
                            request.getStoreName(),
                            bizName,
                            request.getEnv());

            if (withWorkerId) {
                // The extremity identifier, worker id and sequence are joined as decimal digits
                // and parsed back. For example, identifier 3, worker 12 and seq 45 give "31245",
                // which becomes 31245. If the digits exceed the long range, parseLong throws
                // NumberFormatException.
                int workerId = DbContext.getProperties().getWorkerId();
                // 拼接终端标识、workerId 与序列值
                seq = Long.parseLong(String.valueOf(DbContext.getProperties().getExtremityIdentifier().intValue())
                        + workerId + seq);
            }

            // When withWorkerId is false, the plain uniqueByDay value is returned unchanged.
            return seq;
        }, request);
    }
}
