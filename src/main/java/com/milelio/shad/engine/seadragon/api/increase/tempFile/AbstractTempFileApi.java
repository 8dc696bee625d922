/*
 * Declares ten temporary-file operations for scripts: download, upload, read, write, delete, list,
 * unzip, zip, Excel import and Excel export. Every one of them is made to fail with
 * API_NOT_SUPPORT. init registers one throwing handler per operation through JSApiExecuteTemplate.
 * clear passes the matching enum constants to ClearApiUtil for removal.
 */
package com.milelio.shad.engine.seadragon.api.increase.tempFile;

import com.milelio.shad.engine.common.exception.PlatformException;
import com.milelio.shad.engine.seadragon.api.ClearApiUtil;
import com.milelio.shad.engine.seadragon.api.JSApiExecuteTemplate;
import com.milelio.shad.engine.seadragon.api.QuickJsApi;
import com.milelio.shad.engine.seadragon.api.enums.CommonApiEnum;
import com.milelio.shad.engine.seadragon.enums.SeaDragonErrorEnum;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequest;
import com.milelio.shad.engine.seadragon.model.ModelFunctionRequestContext;
import com.whl.quickjs.wrapper.JSObject;

/**
 * 临时文件版本增强
 *
 */
public abstract class AbstractTempFileApi implements QuickJsApi {

    /**
     * Registers the ten handlers one after another. None of them reads its arguments or the
     * request context, so neither call order nor parameters change the outcome.
     */
    @Override
    public void init(JSObject mGlobal, ModelFunctionRequest request, ModelFunctionRequestContext context) {

        // Each block pairs one CommonApiEnum name with a handler that throws
        // PlatformException(API_NOT_SUPPORT). The exception is raised only when a script runs the
        // handler, not while it is being registered.
        JSApiExecuteTemplate.execute(mGlobal,
                CommonApiEnum.DO_TMP_DOWNLOAD.getName(), (thisObj, args) -> {
                    throw new PlatformException(SeaDragonErrorEnum.API_NOT_SUPPORT);
                }, request
        );

        JSApiExecuteTemplate.execute(mGlobal,
                CommonApiEnum.DO_TMP_UPLOAD.getName(), (thisObj, args) -> {
                    throw new PlatformException(SeaDragonErrorEnum.API_NOT_SUPPORT);
                }, request
        );

        JSApiExecuteTemplate.execute(mGlobal,
                CommonApiEnum.DO_TMP_READ.getName(), (thisObj, args) -> {
                    throw new PlatformException(SeaDragonErrorEnum.API_NOT_SUPPORT);
                }, request
        );
        JSApiExecuteTemplate.execute(mGlobal,
                CommonApiEnum.DO_TMP_WRITE.getName(), (thisObj, args) -> {
                    throw new PlatformException(SeaDragonErrorEnum.API_NOT_SUPPORT);
                }, request
        );

        JSApiExecuteTemplate.execute(mGlobal,
                CommonApiEnum.DO_TMP_DELETE.getName(), (thisObj, args) -> {
                    throw new PlatformException(SeaDragonErrorEnum.API_NOT_SUPPORT);
                }, request
        );

        JSApiExecuteTemplate.execute(mGlobal,
                CommonApiEnum.DO_TMP_LIST.getName(), (thisObj, args) -> {
                    throw new PlatformException(SeaDragonErrorEnum.API_NOT_SUPPORT);
                }, request
        );

        JSApiExecuteTemplate.execute(mGlobal,
                CommonApiEnum.DO_TMP_UNZIP.getName(), (thisObj, args) -> {
                    throw new PlatformException(SeaDragonErrorEnum.API_NOT_SUPPORT);
                }, request
        );

        JSApiExecuteTemplate.execute(mGlobal,
                CommonApiEnum.DO_TMP_ZIP.getName(), (thisObj, args) -> {
                    throw new PlatformException(SeaDragonErrorEnum.API_NOT_SUPPORT);
                }, request
        );

        // The Excel import and export entries are treated the same way as the file operations:
        // they are registered and then rejected on use.
        JSApiExecuteTemplate.execute(mGlobal,
                CommonApiEnum.DO_TMP_IMPORT_EXCEL.getName(), (thisObj, args) -> {
                    throw new PlatformException(SeaDragonErrorEnum.API_NOT_SUPPORT);
                }, request
        );

        JSApiExecuteTemplate.execute(mGlobal,
                CommonApiEnum.DO_TMP_EXPORT_EXCEL.getName(), (thisObj, args) -> {
                    throw new PlatformException(SeaDragonErrorEnum.API_NOT_SUPPORT);
                }, request
        );

    }

    /**
     * Lists the same ten operations as init, in the same order, taking each key from the enum
     * constant's name().
     */
    @Override
    public void clear(JSObject mGlobal) {
        ClearApiUtil.clearApi(mGlobal,
                CommonApiEnum.DO_TMP_DOWNLOAD.name(),
                CommonApiEnum.DO_TMP_UPLOAD.name(),
                CommonApiEnum.DO_TMP_READ.name(),
                CommonApiEnum.DO_TMP_WRITE.name(),
                CommonApiEnum.DO_TMP_DELETE.name(),
                CommonApiEnum.DO_TMP_LIST.name(),
                CommonApiEnum.DO_TMP_UNZIP.name(),
                CommonApiEnum.DO_TMP_ZIP.name(),
                CommonApiEnum.DO_TMP_IMPORT_EXCEL.name(),
                CommonApiEnum.DO_TMP_EXPORT_EXCEL.name()
        );
    }


}
