/*
 * Exposes script functions that start, commit and roll back a transaction through
 * TransactionService. doStartTransaction returns the result of startTransaction. The commit and
 * rollback functions take a transaction id as their first argument and return the string "success"
 * once the service call returns. clear removes all three names from the global.
 */
package com.milelio.shad.engine.seadragon.api.base.transaction;

import com.milelio.shad.engine.seadragon.api.ClearApiUtil;
import com.milelio.shad.engine.seadragon.api.JSApiExecuteTemplate;
import com.milelio.shad.engine.seadragon.api.QuickJsApi;
import com.milelio.shad.engine.seadragon.api.enums.CommonApiEnum;
import com.milelio.shad.engine.seadragon.enums.SeaDragonErrorEnum;
import com.milelio.shad.engine.seadragon.integration.ability.base.mdrs.TransactionService;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.milelio.shad.engine.seadragon.utils.ValidateUtil;
import com.whl.quickjs.wrapper.JSObject;

/**
 * 事务api
 *
 */
public abstract class AbstractTransactionApi implements QuickJsApi {

    @Override
    public void init(JSObject mGlobal, ModelFunctionRequest request, ModelFunctionRequestContext context) {
        // Each init method captures the request for its registration; the three registrations are
        // independent of one another.
        initStartTransaction(mGlobal, request);

        initCommitTransaction(mGlobal, request);

        initRollbackTransaction(mGlobal, request);
    }

    @Override
    public void clear(JSObject mGlobal) {
        // The names cleared here must match those registered in init.
        ClearApiUtil.clearApi(mGlobal,
                CommonApiEnum.DO_START_TRANSACTION.getName(),
                CommonApiEnum.DO_COMMIT_TRANSACTION.getName(),
                CommonApiEnum.DO_ROLLBACK_TRANSACTION.getName()
        );
    }

    /**
     * 初始化 doStartTransaction
     */
    protected void initStartTransaction(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_START_TRANSACTION.getName(), (jsThis, args) -> {
            // Takes no arguments, and any passed by the script are ignored.
            return TransactionService.getInstance().startTransaction();
        }, request);
    }

    /**
     * 初始化 doCommitTransaction
     */
    protected void initCommitTransaction(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_COMMIT_TRANSACTION.getName(), (jsThis, args) -> {
            // An empty id fails with TRANSACTION_ID_EMPTY before the service is reached.
            ValidateUtil.notEmpty(args[0], SeaDragonErrorEnum.TRANSACTION_ID_EMPTY);
            String transactionId = (String) args[0];

            TransactionService.getInstance().commitTransaction(transactionId);

            // "success" is returned only if commitTransaction returns normally; an exception from
            // it propagates instead.
            return "success";
        }, request);
    }

    /**
     * 初始化 doRollbackTransaction
     */
    protected void initRollbackTransaction(JSObject mGlobal, ModelFunctionRequest request) {
        JSApiExecuteTemplate.execute(mGlobal, CommonApiEnum.DO_ROLLBACK_TRANSACTION.getName(), (jsThis, args) -> {
            // The cast runs before validation, so a non-string first argument fails with
            // ClassCastException rather than TRANSACTION_ID_EMPTY.
            String transactionId = (String) args[0];
            ValidateUtil.notEmpty(args[0], SeaDragonErrorEnum.TRANSACTION_ID_EMPTY);

            TransactionService.getInstance().rollbackTransaction(transactionId);

            return "success";
        }, request);
    }

}
