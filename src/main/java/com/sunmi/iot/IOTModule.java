/*
 * Exposes one script-callable method. It logs the given language and releases the passed JS object
 * without reading it; if the object is null, it returns without logging.
 */
package com.sunmi.iot;

import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIModule;
import com.sunmi.iot.core.tools.log.SMLog;
import com.whl.quickjs.wrapper.JSObject;

public class IOTModule extends MaxUIModule {


  /**
   * 动态配置语言切换
   *
   * @param jsObject       参数
   * @param currentLanguage 当前语言
   */
  @MaxUIMethodAnnotation
  public void setLanguageMsg(@MaxUIParamsAnnotation JSObject jsObject,
      @MaxUIParamsAnnotation String currentLanguage) {
    if (jsObject == null) {
      return;
    }
    SMLog.i("setLanguageMsg " + currentLanguage);
    jsObject.release();
  }

}
