// V1 model data API: max.dao.* on the do* functions of the engine (local SQLite).
max.dao = {
    create: max.private.api('doCreate'),
    createMany: max.private.api('doCreateMany'),
    createOrUpdate: max.private.api('doCreateOrUpdate'),
    createOrUpdateMany: max.private.api('doCreateOrUpdateMany'),
    updateById: max.private.api('doUpdateById'),
    updateBySql: max.private.api('doUpdateBySql'),
    updateMany: max.private.api('doUpdateMany'),
    deleteBySql: max.private.api('doDeleteBySql'),
    deleteById: max.private.api('doDeleteById'),
    deleteByIds: max.private.api('doDeleteByIds'),
    getById: max.private.api('doGetById'),
    listByIds: max.private.api('doListByIds'),
    select: max.private.api('doSelect'),
    selectOne: max.private.api('doSelectOne'),
    selectPage: max.private.api('doSelectPage'),
    startTransaction: max.private.api('doStartTransaction'),
    commitTransaction: max.private.api('doCommitTransaction'),
    rollbackTransaction: max.private.api('doRollbackTransaction')
};
