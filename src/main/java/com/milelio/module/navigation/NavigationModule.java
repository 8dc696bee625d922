/*
 * Exposes page navigation to JavaScript running in QuickJS: opening a route, going back, closing
 * listed pages, and reading the current route, its parameters and the page stacks. Parameters
 * travel between pages in a Bundle as a value under "key_params" plus a type tag under
 * "key_params_type". putParamsIntoBundle writes that pair, and getParams and onResult decode it.
 * When to is given a callback, the callback and its options object stay in resultCallback and
 * resultParams until onResult answers or onDestroy runs. Stack listings use the same "class",
 * "router" and "pageHashcode" maps that closeStackPages reads back.
 */
package com.milelio.module.navigation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIContext;
import com.milelio.core.MaxUIInstance;
import com.milelio.core.MaxUIModule;
import com.milelio.core.monitor.MaxExceptionMonitor;
import com.milelio.core.monitor.MaxPerformance;
import com.milelio.core.page.MaxBasePage;
import com.milelio.core.page.MaxPageBundle;
import com.milelio.core.page.MaxPageManager;
import com.milelio.core.page.MaxPageService;
import com.milelio.core.page.MaxPageStack;
import com.milelio.core.page.Navigation;
import com.milelio.core.router.RouterStack;
import com.whl.quickjs.wrapper.JSArray;
import com.whl.quickjs.wrapper.JSFunction;
import com.whl.quickjs.wrapper.JSObject;
import com.whl.quickjs.wrapper.QuickJSException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationModule extends MaxUIModule {
  /**
   * Callback from the latest to call that asked for a result; onResult invokes it once and then
   * releaseCallbacks frees it.
   */
  public JSFunction resultCallback;
  /**
   * Options object that carried resultCallback; it is kept alive alongside it and released with it
   * in releaseCallbacks.
   */
  public JSObject resultParams;

  @MaxUIMethodAnnotation
  public void setPermissionSync() {
  }

  /**
   * Opens uri and returns whether Navigation.handlerNav handled it. The steps are: read the
   * options, encode and hash the params, reject a repeat of the current route, record the
   * single-top stack, open the page, then clear the old pages and close this page if asked. Every
   * return path ends the sessions it has begun.
   */
  @MaxUIMethodAnnotation
  public Boolean to(
      @MaxUIParamsAnnotation(desc = "路由页面地址", name = "uri")
      String uri,
      @MaxUIParamsAnnotation(desc = "路由跳转时传递参数", name = "params")
      Object params) {

    // Start performance monitoring for route navigation
    int sessionId = MaxPerformance.beginSession("NavigationTo", "router");

    MaxUIInstance instanceContext = getInstanceContext();

    // Only the outer session exists at this point, so only that one is ended.
    if (TextUtils.isEmpty(uri)) {
      MaxExceptionMonitor.onException(new QuickJSException("Uri can not be null with navigateTo!"));
      MaxPerformance.endSession(sessionId);
      return false;
    }

    // Monitor params processing
    int paramsProcessingSession = MaxPerformance.beginSession("Navigation.parseParams", "router");

    // Bundle handed to the new page; it can hold "clear" and the encoded params pair.
    Bundle bundleParams = new Bundle();
    Object tempParams = null;
    // Boxed so that an absent option (null) is told apart from an explicit false.
    Boolean boolClose = null;
    Boolean boolClean = null;
    JSFunction jsFunNeedResult = null;
    // Any params that is not a JSObject, null included, skips option parsing, so the page opens
    // with an empty bundle and no result callback.
    if (params instanceof JSObject) {
      JSObject tempJsObjectParams = (JSObject) params;

      tempParams = tempJsObjectParams.getProperty("params");
      boolClose =
          tempJsObjectParams.getBoolean("closeSelf");
      boolClean =
          tempJsObjectParams.getBoolean("clear");
      jsFunNeedResult =
          tempJsObjectParams.getJSFunction("callback");
      if (null != boolClean){
        bundleParams.putBoolean("clear", boolClean);
      }

      // Missing inner params counts as success; otherwise success means putParamsIntoBundle
      // recognised the type.
      if (tempParams == null || putParamsIntoBundle("key_params", "key_params_type", tempParams, bundleParams)) {
        // success
        if (jsFunNeedResult == null) {
          // release no use params
          tempJsObjectParams.release();
          jsFunNeedResult = null;
        }
      } else {
        // Unsupported type: both sessions end, an inner JSObject is freed, and no page is opened.
        MaxExceptionMonitor.onException(new QuickJSException(
            "NavigateTo called with unsupported parameter type, only support String, Integer, Boolean, JSObject, Double!"));

        MaxPerformance.endSession(paramsProcessingSession);
        MaxPerformance.endSession(sessionId);

        if (tempParams instanceof JSObject) {
          ((JSObject) tempParams).release();
        }
        return false;
      }
    }

    // MD5 of the params is used to detect repeated navigation; empty when there are no params
    String paramsString = "";
    // The hash input is the JSON text for a JSObject or String.valueOf for anything else, for
    // example Integer 5 gives "5", which is then MD5-hashed to a hex string. A JSObject is freed
    // here once stringified.
    if (tempParams != null) {
      if (tempParams instanceof JSObject) {
        JSObject jsObject = (JSObject) tempParams;
        paramsString = jsObject.stringify();
        jsObject.release();
      } else {
        paramsString = String.valueOf(tempParams);
      }
      paramsString = EncryptUtils.encryptMD5ToString(paramsString);
    }

    // Route of the calling page; it is used both in the repeat check and as the source route of
    // the new bundle.
    Uri curUri = instanceContext.getMaxPageBundle().getRouter();
    // Decides which stack record, sub-screen or main, is checked and updated.
    boolean bSubUri = RouterStack.isSubScreenUri(uri);
    Uri currentUri = Uri.parse(uri);

    boolean bIsRepeat =
        RouterStack.isRepeat(currentUri, curUri, paramsString, bSubUri);

    // A repeat opens nothing and returns false; when a callback was kept, it and the options
    // object are freed here.
    if (bIsRepeat) {
      RouterStack.logE("setStackSingleTop"," Repeat :"+ uri);
      if (jsFunNeedResult != null) {
        jsFunNeedResult.release();
        ((JSObject) params).release();
      }

      MaxPerformance.endSession(paramsProcessingSession);
      MaxPerformance.endSession(sessionId);
      return false;
    }

    // The stack record is updated before the page opens, so it already lists the target even if
    // handlerNav then fails.
    if (bSubUri) {
      RouterStack.updateSubStackSingleTop(currentUri, curUri, paramsString);
    } else {
      RouterStack.updateMainStackSingleTop(currentUri, curUri, paramsString);
    }

    // Kept so onResult can hand the opened page's result back to this callback.
    if (jsFunNeedResult != null) {
      this.resultCallback = jsFunNeedResult;
      this.resultParams = (JSObject) params;
    }

    MaxPerformance.endSession(paramsProcessingSession);

    MaxPageBundle pageBundle = new MaxPageBundle(currentUri, curUri, paramsString, bundleParams);

    // The bundle carries this instance's id only when a result callback was given.
    if (jsFunNeedResult != null) {
      pageBundle.setReceiveID(getInstanceId());
    }

    // 清栈操作
    List<MaxBasePage> list = null;
    // The existing pages are fetched before navigating, and they are closed only if navigation
    // succeeds.
    if (boolClean != null && boolClean) {
      MaxPageManager pageManager = MaxPageService.getPageManager(getDisplay().getDisplayId());
      if (pageManager != null) {
        list = pageManager.getPages();
      }
    }
    boolean handlerNav = Navigation.handlerNav(instanceContext, pageBundle);

    // A failed navigation leaves the stack untouched, so a bad uri with clear does not empty the
    // screen.
    if (list != null && handlerNav) {
      for (MaxBasePage child : list) {
        MaxPageService.close(child.getDisplayID(), child.getID(), null);
      }
    }

    // closeSelf is applied whether or not navigation succeeded.
    if (boolClose != null && boolClose) {
      MaxPageService.close(getDisplay().getDisplayId(), getInstanceId(), null);
    }

    // Failure is reported to the monitor and then returned as false.
    if (!handlerNav) {
      MaxExceptionMonitor.onException(new QuickJSException("page not found:" + uri));
    }
    MaxPerformance.endSession(sessionId);
    return handlerNav;
  }

  /**
   * Closes the whole page, not a nested instance: it walks parents to the root instance and closes
   * that id. An unsupported params type leaves the bundle empty, because the false return of
   * putParamsIntoBundle is ignored.
   */
  @MaxUIMethodAnnotation
  public void back(@MaxUIParamsAnnotation(name = "params") Object obj) {
    Bundle pageBundle = null;
    if (obj != null) {
      pageBundle = new Bundle();
      putParamsIntoBundle("key_params", "key_params_type", obj, pageBundle);
    }
    MaxUIInstance maxUICurInstance = getInstanceContext();
    while (maxUICurInstance.getParentInstance() != null) {
      maxUICurInstance = maxUICurInstance.getParentInstance();
    }

    MaxPageService.close(getDisplay().getDisplayId(), maxUICurInstance.getId(), pageBundle);
  }

  /**
   * Closes pages listed under "mainStack" (display 0) and "subStack" (display 1), in the entry
   * shape getRouterStack produces. objPageParams reaches only the entry at index 0 of each array.
   * A null options object does nothing.
   */
  @MaxUIMethodAnnotation
  public void close(@MaxUIParamsAnnotation(name = "params") JSObject jsObjectParams,
      @MaxUIParamsAnnotation(name = "pageParams") Object objPageParams
  ) {

    if (jsObjectParams == null) {
      return;
    }
    Object mainStackObj = jsObjectParams.getProperty("mainStack");
    if (mainStackObj instanceof JSArray) {
      MaxPageManager pageManager = MaxPageService.getPageManager(0);
      closeStackPages((JSArray) mainStackObj, pageManager, objPageParams);
    }

    Object subStackObj = jsObjectParams.getProperty("subStack");
    if (subStackObj instanceof JSArray) {
      MaxPageManager pageManager = MaxPageService.getPageManager(1);
      closeStackPages((JSArray) subStackObj, pageManager, objPageParams);
    }
    // Released only after both stacks have been processed, since each closeStackPages call may
    // encode it.
    if (objPageParams instanceof JSObject) {
      ((JSObject) objPageParams).release();
    }
    jsObjectParams.release();
  }

  @MaxUIMethodAnnotation
  public String getUri() {
    // The route of this instance's page, as a string.
    String uri = getMaxUIContext().getInstanceContext().getMaxPageBundle().getRouter().toString();
    return uri;
  }


  /**
   * Decodes the params pair in this page's bundle. "json" is parsed into a new JS object through
   * the JS context, and the other tags are read as their primitive types. Missing bundle, missing
   * tag or unknown tag returns null. Absent numeric values default to -1 and absent booleans to
   * false.
   */
  @MaxUIMethodAnnotation
  public Object getParams() {
    MaxUIContext maxUIContext = getMaxUIContext();
    Bundle bundle = getInstanceContext().getMaxPageBundle().getParams();

    Object retObj = null;
    if (bundle != null) {
      String stringParamsType = bundle.getString("key_params_type");
      if (!TextUtils.isEmpty(stringParamsType)) {
        if ("json".equals(stringParamsType)) {
          String stringParams = bundle.getString("key_params");
          retObj = maxUIContext.getJSContext().parse(stringParams);
        } else if ("string".equals(stringParamsType)) {
          String stringParams = bundle.getString("key_params");
          retObj = stringParams;
        } else if ("integer".equals(stringParamsType)) {
          int intParams = bundle.getInt("key_params", -1);
          retObj = intParams;
        } else if ("boolean".equals(stringParamsType)) {
          boolean booleanParams =
              bundle.getBoolean("key_params", false);
          retObj = booleanParams;
        } else if ("double".equals(stringParamsType)) {
          double doubleParams =
              bundle.getDouble("key_params", -1);
          retObj = doubleParams;
        }
      }
    }
    return retObj;
  }


  @MaxUIMethodAnnotation
  public String getRouterStack() {
    // Display 0 holds the main stack and display 1 the sub stack, as in close.
    List<MaxBasePage> mainStackMaxBasePageList = getPagesByDisplay(0);
    List<MaxBasePage> subStackMaxBasePageList = getPagesByDisplay(1);

    ArrayList<Map> mainPageInfoList = this.toPageInfoList(mainStackMaxBasePageList);
    ArrayList<Map> subPageInfoList = this.toPageInfoList(subStackMaxBasePageList);
    Map stackInfoMap = new HashMap();
    stackInfoMap.put("mainStack", mainPageInfoList);
    stackInfoMap.put("subStack", subPageInfoList);
    // Yields for example {"mainStack":[{"class":…,"router":…,"pageHashcode":…}],"subStack":[]}.
    String rs = GsonUtils.getGson().toJson(stackInfoMap);
    return rs;
  }

  /**
   * Lists one display's stack as JSON {"isSuccess":true,"data":[…]}. A null id gives an error map.
   * So does an id outside MaxPageManager.DISPLAY_LIST: if 7 is not listed, the result is
   * {"isSuccess":false,"errorMsg":"Invalid argument displayId:7"}.
   */
  @MaxUIMethodAnnotation
  public String routerStackByDisplay(@MaxUIParamsAnnotation Integer displayId) {
    if (displayId != null) {
      int[] DISPLAY_LIST = MaxPageManager.DISPLAY_LIST;
      boolean isValidInput = false;
      for (int eachDisplay : DISPLAY_LIST) {
        if (eachDisplay == displayId) {
          isValidInput = true;
          break;
        }
      }
      if (isValidInput) {
        List<MaxBasePage> list = this.getPagesByDisplay(displayId);
        ArrayList<Map> pageInfoList =
            this.toPageInfoList(list);
        Map stackInfoMap = new HashMap(2);
        stackInfoMap.put("isSuccess", true);
        stackInfoMap.put("data", pageInfoList);
        String rs = GsonUtils.getGson().toJson(stackInfoMap);
        return rs;
      } else {
        Map rsMap = new HashMap(2);
        rsMap.put("isSuccess", false);
        rsMap.put("errorMsg", "Invalid argument displayId:" + displayId);
        return GsonUtils.getGson().toJson(rsMap);
      }
    } else {
      Map rsMap = new HashMap(2);
      rsMap.put("isSuccess", false);
      rsMap.put("errorMsg", "The parameter 'displayId' is required");
      return GsonUtils.getGson().toJson(rsMap);
    }
  }

  @MaxUIMethodAnnotation
  public Boolean isSubScreen() {
    MaxUIInstance curMaxUIInstance = getMaxUIContext().getInstanceContext();
    return curMaxUIInstance.isSubScreen();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Frees any pending result callback, so the JS handles do not outlive the module.
    releaseCallbacks();
  }

  /**
   * Answers a pending to callback only when both codes equal MaxPageStack.RESULT_CODE and this
   * instance is not released. The Intent extras use the same type tags as getParams, and an
   * unknown tag passes null. With no Intent the callback is called with no arguments. In every
   * delivered case the callback is freed afterwards, so each to call gets at most one result.
   */
  @Override
  public void onResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == MaxPageStack.RESULT_CODE && resultCode == MaxPageStack.RESULT_CODE) {
      if (resultCallback != null && !getInstanceContext().isReleased()) {
        if (data != null) {
          MaxUIContext maxUIContext = getMaxUIContext();
          Object retObj = null;
          String stringParamsType =
              data.getStringExtra("key_params_type");
          if (!TextUtils.isEmpty(stringParamsType)) {
            if ("json".equals(stringParamsType)) {
              String stringParams = data.getStringExtra("key_params");
              retObj = maxUIContext.getJSContext().parse(stringParams);
            } else if ("string".equals(stringParamsType)) {
              String stringParams= data.getStringExtra("key_params");
              retObj = stringParams;
            } else if ("integer".equals(stringParamsType)) {
              int intParams =
                  data.getIntExtra("key_params", -1);
              retObj = intParams;
            } else if ("boolean".equals(stringParamsType)) {
              boolean booleanParams =
                  data.getBooleanExtra("key_params", false);
              retObj = booleanParams;
            } else if ("double".equals(stringParamsType)) {
              double doubleParams =
                  data.getDoubleExtra("key_params", -1);
              retObj = doubleParams;
            }
          }
          resultCallback.callVoid(retObj);
          // A parsed JSON result is a new JS object owned here, so it is released once the
          // callback returns.
          if (retObj instanceof JSObject) {
            ((JSObject) retObj).release();
          }
          releaseCallbacks();
        } else {
          resultCallback.callVoid();
          releaseCallbacks();
        }
      }
    }
  }

  /**
   * A display with no manager yields an empty list, so callers can iterate without a null check.
   */
  public final List<MaxBasePage> getPagesByDisplay(int displayId) {
    MaxPageManager pageManager = MaxPageService.getPageManager(displayId);
    if (pageManager == null) {
      return new ArrayList<>();
    }
    return pageManager.getPages();
  }

  /**
   * Null entries are skipped. pageHashcode is the page ID as a decimal string, which is the form
   * closeStackPages compares against.
   */
  public final ArrayList<Map> toPageInfoList(List<MaxBasePage> stackMaxBasePageList) {
    ArrayList<Map> rsStackList = new ArrayList<>(stackMaxBasePageList.size());
    for (MaxBasePage maxBasePage : stackMaxBasePageList) {
      if (maxBasePage == null) {
        continue;
      }
      Map pageRouterInfo = new HashMap();
      String pageHashcode = String.valueOf(maxBasePage.getID());
      MaxPageBundle pageBundle = maxBasePage.getMaxUIInstance().getMaxPageBundle();
      String pageURL = pageBundle.getRouter().toString();

      pageRouterInfo.put("class", maxBasePage.getClass().getName());
      pageRouterInfo.put("router", pageURL);
      pageRouterInfo.put("pageHashcode", pageHashcode);
      rsStackList.add(pageRouterInfo);
    }
    return rsStackList;
  }

  /**
   * 删除栈中页面
   *
   * @param jsArrayStackInfo page stack array
   * @param pageManager      manager
   * @param objPageParams    pageParams
   */
  public final void closeStackPages(JSArray jsArrayStackInfo, MaxPageManager pageManager, Object objPageParams) {
    // With no manager nothing is closed, but the array below is still released.
    if (pageManager == null) {
      // no page manager for this display
    } else {
      int iStackCount = jsArrayStackInfo.length();
      // The page list is read once, before any closes in the loop.
      List<MaxBasePage> pageList = pageManager.getPages();
      if (iStackCount > 0) {
        // Walks from the last entry down to index 0, so index 0, the only entry that may carry
        // objPageParams, is closed last.
        for (int i = iStackCount - 1; i >= 0; i--) {
          Object objectPageInfo = jsArrayStackInfo.get(i);
          if (objectPageInfo instanceof JSObject) {
            JSObject jsObjectUniquePageCode = (JSObject) objectPageInfo;
            String pageHashcode = jsObjectUniquePageCode.getString("pageHashcode");
            String router = jsObjectUniquePageCode.getString("router");
            String className = jsObjectUniquePageCode.getString("class");
            boolean findSuccess = false;
            // Entries are matched by page ID alone; router and class are used only in the log
            // lines.
            for (MaxBasePage maxBasePage : pageList) {
              String currentPageLongStr = String.valueOf(maxBasePage.getID());
              if (currentPageLongStr.equals(pageHashcode)) {
                findSuccess = true;
                Bundle pageBundle = null;
                if (objPageParams != null) {
                  // 自定义参数只能在传入目标栈的第一层页面作为需携带参数的回退页面
                  if (i == 0) {
                    pageBundle = new Bundle();
                    putParamsIntoBundle("key_params", "key_params_type", objPageParams, pageBundle);
                  }
                }
                MaxPageService.close(maxBasePage.getDisplayID(), maxBasePage.getID(), pageBundle);
                RouterStack.logE("close page:" + pageHashcode +
                    "\r\n" + "router:" + router +
                    "\r\n" + "className:" + className);
                break;
              }
            }
            // Each entry object is freed whether or not a page matched.
            jsObjectUniquePageCode.release();
            if (!findSuccess) {
              RouterStack.logE("close page fail instance not found:" + pageHashcode +
                  "\r\n" + "router:" + router +
                  "\r\n" + "className:" + className);
            }
          }
        }
      }
    }

    jsArrayStackInfo.release();
  }

  /**
   * Each field is nulled after release, so a second call, as from onResult followed by onDestroy,
   * does nothing.
   */
  public final void releaseCallbacks(){
    if (resultCallback != null) {
      resultCallback.release();
      resultCallback = null;
    }
    if (resultParams != null) {
      resultParams.release();
      resultParams = null;
    }
  }

  /**
   * 将参数放入 Bundle
   *
   * @param keyParams       参数key
   * @param keyParamsType   参数类型key
   * @param param           参数
   * @param bundle          目标 Bundle
   * @return 参数类型是否受支持
   */
  public final boolean putParamsIntoBundle(String keyParams, String keyParamsType, Object param, Bundle bundle) {
    if (param instanceof JSObject) {
      bundle.putString(keyParamsType, "json");
      String paramsString = ((JSObject) param).stringify();
      bundle.putString(keyParams, paramsString);
    } else if (param instanceof String) {
      bundle.putString(keyParamsType, "string");
      bundle.putString(keyParams, (String) param);
    } else if (param instanceof Integer) {
      bundle.putString(keyParamsType, "integer");
      bundle.putInt(keyParams, (Integer) param);
    } else if (param instanceof Double) {
      bundle.putString(keyParamsType, "double");
      bundle.putDouble(keyParams, (Double) param);
    } else if (param instanceof Boolean) {
      bundle.putString(keyParamsType, "boolean");
      bundle.putBoolean(keyParams, (Boolean) param);
    } else {
      return false;
    }
    return true;
  }

  @MaxUIMethodAnnotation
  public int getInstanceId() {
    return getInstanceContext().getId();
  }
}
