/*
 * Nests transactions per thread using three ThreadLocals: a context id, a nesting depth, and a
 * status flag. Only the outermost startTransaction opens a real database transaction; inner calls
 * raise the depth and get back the same context id. Commit and rollback lower the depth, and the
 * database transaction ends only when the depth reaches zero. It is marked successful only if no
 * inner level asked for rollback. Each start must be paired with exactly one commit or rollback,
 * passing the returned context id.
 */
package com.milelio.shad.engine.mdrs.facade;

import android.database.sqlite.SQLiteTransactionListener;

import com.milelio.shad.engine.mdrs.DatabaseHelper;
import com.milelio.shad.engine.mdrs.exception.BizException;
import com.milelio.shad.engine.mdrs.exception.MdsError;

import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * 事务控制类
 *
 */
public class TransactionService {

    private static TransactionService transactionService;

    /**
     * Holds the outermost transaction's id for this thread; null means no transaction is open.
     */
    private static final ThreadLocal<String> CONTEXT      = new ThreadLocal<>();

    /**
     * 默认_Normal,rollback :当前嵌套事务已有回滚事件
     */
    private static final ThreadLocal<String> STATUS       = new ThreadLocal<>();

    /**
     * 事务嵌套等级
     */
    private static final ThreadLocal<Integer> NEST        = new ThreadLocal<>();

    /**
     * These values are set only on the thread that creates the singleton; startTransaction resets
     * depth and status itself when it opens an outermost transaction.
     */
    private TransactionService() {
        CONTEXT.set(null);
        NEST.set(0);
        STATUS.set("normal");
    }

    public static TransactionService getInstance() {
        if (transactionService == null) {
            synchronized (ReadFacadeService.class) {
                if (transactionService == null) {
                    transactionService = new TransactionService();
                }
            }
        }
        return transactionService;
    }

    /**
     * Example: first call opens the transaction with depth 1 and a new UUID, a second call returns
     * that UUID with depth 2.
     */
    public String startTransaction() {
        if (CONTEXT.get() != null) {
            NEST.set(NEST.get() + 1);
            return CONTEXT.get();
        }
        String context = UUID.randomUUID().toString();
        NEST.set(1);
        STATUS.set("normal");
        CONTEXT.set(context);
        // begin the outermost transaction
        DatabaseHelper.getInstance().beginTransactionWithListenerNonExclusive(new SQLiteTransactionListener(){
            @Override
            public void onBegin() {
                System.out.println(CONTEXT.get() + " ｜ Transaction begin");
            }

            @Override
            public void onCommit() {
                System.out.println(CONTEXT.get() + " ｜ Transaction commit");
            }

            @Override
            public void onRollback() {
                System.out.println(CONTEXT.get() + " ｜ Transaction rollback");
            }
        });
        return context;
    }


    public void commitTransaction(String context) {
        // The depth drops before the context is checked, so a call with the wrong id still uses up
        // a level before it throws.
        NEST.set(NEST.get() - 1);
        // hit context
        if ( CONTEXT.get() != null && Objects.equals(CONTEXT.get(), context)) {
            // step 1 ,judge the self context.
            if (Objects.equals(NEST.get(), 0)) {
                // commit
                if (StringUtils.equals(STATUS.get(), "rollback")) {
                    // Ending without setTransactionSuccessful is the rollback path here, taken
                    // because an inner level called rollbackTransaction.
                    DatabaseHelper.getInstance().endTransaction();
                }else {
                    DatabaseHelper.getInstance().setTransactionSuccessful();
                    DatabaseHelper.getInstance().endTransaction();
                }
                // release the context
                remove();
            } else if (NEST.get() < 0) {
                // A negative depth means more commits than starts for this context.
                throw new BizException(MdsError.SINGLE_INTERFACE_TRANSACTION_ERROR.getErrorMsg());
            }
        }else {
            throw new BizException(MdsError.SINGLE_INTERFACE_TRANSACTION_ERROR.getErrorMsg());
        }
    }

    /**
     * Example: start (depth 1), inner start (2), inner rollback (back to 1, status "rollback"),
     * outer commit (0) then ends the transaction without success.
     */
    public void rollbackTransaction(String context) {
        NEST.set(NEST.get() - 1);
        // hit context
        if ( CONTEXT.get() != null && Objects.equals(CONTEXT.get(), context)) {
            // step 1 ,judge the self context.
            if (NEST.get() > 0) {
                // roll back only change the STATE ,and wait until the outer commit or rollback
                // finishing call transaction.
                STATUS.set("rollback");
            }else {
                // rollback
                DatabaseHelper.getInstance().endTransaction();
                // At depth zero or below, the real transaction ends and the thread state is
                // cleared.
                remove();
            }
        }else {
            throw new BizException(MdsError.SINGLE_INTERFACE_TRANSACTION_ERROR.getErrorMsg());
        }
    }

    /**
     * 主线程异常退出，自动回滚、并释放事务嵌套
     */
    public  void autoRollbackTransaction() {
        // Ends any open transaction on this thread without marking success, then clears all
        // nesting state whatever happened.
        try {
            if (CONTEXT.get() != null) {
                DatabaseHelper.getInstance().endTransaction();
                remove();
            }
        }finally {
            remove();
        }
    }

    /**
     * Clearing all three values makes the next startTransaction see a null context and open a
     * fresh outermost transaction.
     */
    private void remove(){
        CONTEXT.remove();
        STATUS.remove();
        NEST.remove();
    }
}
