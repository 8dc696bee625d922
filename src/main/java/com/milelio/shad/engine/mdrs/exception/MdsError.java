/*
 * Each constant pairs a numeric code with a Chinese and an English message template; the codes run
 * from 5001 to 5027 in declaration order with no gaps. BizException formats both templates with
 * the same arguments, so a {0} or {1} slot added to one message belongs in the other as well.
 */
package com.milelio.shad.engine.mdrs.exception;

/**
 * Errors of the local model data engine.
 */
public enum MdsError implements Error {

    INSERT_ERROR(5001, "数据插入失败", "Insert failed"),
    INSERT_SQL_ERROR(5002, "插入SQL错误", "Insert SQL error"),
    UPDATE_ERROR(5003, "数据更新失败", "Update failed"),
    UPDATE_SQL_ERROR(5004, "更新SQL错误", "Update SQL error"),
    DELETE_ERROR(5005, "数据删除失败 {0}", "Delete failed {0}"),
    DELETE_SQL_ERROR(5006, "删除SQL错误", "Delete SQL error"),
    SAVE_ERROR(5007, "数据保存失败", "Save failed"),
    SELECT_SQL_ERROR(5008, "查询SQL错误: {0}", "Select SQL error: {0}"),
    SELECT_ONE_ERROR(5009, "查询结果多于一条", "More than one row found"),
    SELECT_CURRENCY_ERROR(5010, "币值字段查询错误", "Currency field query error"),
    DATA_NOT_EXISTS(5011, "数据不存在", "Data does not exist"),
    ID_IS_NULL(5012, "id不能为空", "Id is null"),
    DUPLICATE_KEY_EXCEPTION(5013, "唯一键冲突: {0}", "Duplicate key: {0}"),
    BATCH_MAX_NUM(5014, "超过批量操作上限", "Batch size over the limit"),
    CONVERT_DATA_ERROR(5015, "数据转换错误", "Data convert error"),
    /**
     * Takes two arguments, field first: ("age", "abc") gives Field age data convert error: abc.
     */
    CONVERT_DATA_ERROR2(5016, "字段 {0} 数据转换错误: {1}", "Field {0} data convert error: {1}"),
    CONVERT_DATE_ERROR(5017, "日期转换错误", "Date convert error"),
    FIELD_NOT_NULL(5018, "字段 {0} 不能为空", "Field {0} must not be null"),
    FIELD_NOT_EXISTS(5019, "字段 {0} 不存在", "Field {0} does not exist"),
    FIELD_LENGTH_EXCEED_LIMIT(5020, "字段 {0} 长度超过上限", "Field {0} is too long"),
    FIELD_ACCURACY_ERROR(5021, "字段精度错误", "Field precision error"),
    INDEX_NOT_EXISTS(5022, "索引 {0} 不存在", "Index {0} does not exist"),
    INDEX_FIELD_NOT_EXISTS(5023, "索引字段不存在", "Index field does not exist"),
    DUPLICATE_INDEX_NAME(5024, "索引名重复", "Duplicate index name"),
    DUPLICATE_INDEX_FIELD(5025, "索引字段重复", "Duplicate index fields"),
    MODEL_TABLE_NAME_NOT_EXISTS(5026, "模型表不存在", "Model table does not exist"),
    SINGLE_INTERFACE_TRANSACTION_ERROR(5027, "事务执行失败", "Transaction failed"),
    /**
     * The lone semicolon ends the constant list, so a new constant goes above it with its own
     * trailing comma.
     */
    ;

    private final Integer errorCode;
    private final String errorMsg;
    private final String errorMsgEn;

    /**
     * Arguments are the code, the Chinese template and the English template, in that order.
     */
    MdsError(Integer errorCode, String errorMsg, String errorMsgEn) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.errorMsgEn = errorMsgEn;
    }

    @Override
    public Integer getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String getErrorMsgEn() {
        return errorMsgEn;
    }
}
