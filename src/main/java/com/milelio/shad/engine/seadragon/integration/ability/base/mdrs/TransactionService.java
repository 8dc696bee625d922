/*
 * A singleton forwards transaction start, commit and rollback to the same-named mdrs facade class,
 * which is referenced by full name because this class takes the simple name. startTransaction
 * returns the id string that commitTransaction or rollbackTransaction expect. The facade is
 * resolved once, inside getInstance.
 */
package com.milelio.shad.engine.seadragon.integration.ability.base.mdrs;

public class TransactionService {
    private static TransactionService instance;

    private static com.milelio.shad.engine.mdrs.facade.TransactionService transactionService;

    public static TransactionService getInstance(){
        if (instance == null){
            synchronized (TransactionService.class){
                if (instance == null){
                    transactionService = com.milelio.shad.engine.mdrs.facade.TransactionService.getInstance();
                    instance = new TransactionService();
                }
            }
        }
        return instance;
    }

    public String startTransaction() {
        return transactionService.startTransaction();
    }

    public void commitTransaction(String uuid) {
        transactionService.commitTransaction(uuid);
    }

    public void rollbackTransaction(String uuid) {
        transactionService.rollbackTransaction(uuid);
    }
}
