// V1 model data API: max.dao.* on the do* functions of the engine (local SQLite).
max.dao = {
    create: max.private.api('doCreate', 2),
    createMany: max.private.api('doCreateMany', 2),
    createOrUpdate: max.private.api('doCreateOrUpdate', 2),
    createOrUpdateMany: max.private.api('doCreateOrUpdateMany', 2),
    updateById: max.private.api('doUpdateById', 2),
    updateBySql: max.private.api('doUpdateBySql', 1),
    updateMany: max.private.api('doUpdateMany', 2),
    deleteBySql: max.private.api('doDeleteBySql', 1),
    deleteById: max.private.api('doDeleteById', 2),
    deleteByIds: max.private.api('doDeleteByIds', 2),
    getById: max.private.api('doGetById', 2),
    listByIds: max.private.api('doListByIds', 2),
    select: max.private.api('doSelect', 1),
    selectOne: max.private.api('doSelectOne', 1),
    selectPage: max.private.api('doSelectPage'),
    startTransaction: max.private.api('doStartTransaction'),
    commitTransaction: max.private.api('doCommitTransaction', 1),
    rollbackTransaction: max.private.api('doRollbackTransaction', 1)
};
