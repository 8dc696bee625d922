/*
 * Exposes small helpers to script callers through the MaxUI method annotations: MD5 and
 * HMAC-SHA256 strings, DES/CBC encryption and decryption carried as Base64 text, a delayed app
 * restart or exit announced by a toast, the device IP address, and a reflective call of a named
 * static method. The methods share no state of their own; the restart and exit paths only read the
 * current language from ConfigContext and use the Android context inherited from MaxUIModule.
 */
package com.sunmi.android.elephant.reflect;

import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.milelio.annotation.MaxUIMethodAnnotation;
import com.milelio.annotation.MaxUIParamsAnnotation;
import com.milelio.core.MaxUIModule;
import com.milelio.core.apm.LogRecorder;
import com.milelio.core.config.ConfigContext;
import com.whl.quickjs.wrapper.JSArray;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public class ReflectModule extends MaxUIModule {
  @MaxUIMethodAnnotation
  public String md5(@MaxUIParamsAnnotation String str) {
    return EncryptUtils.encryptMD5ToString(str);
  }

  @MaxUIMethodAnnotation
  public String sha256(@MaxUIParamsAnnotation String str, @MaxUIParamsAnnotation String key) {
    return EncryptUtils.encryptHmacSHA256ToString(str, key);
  }

  @MaxUIMethodAnnotation
  public String des(@MaxUIParamsAnnotation String data, @MaxUIParamsAnnotation String key) {
    // 使用固定的默认iv值
    return new String(Base64.encode(EncryptUtils.encryptDES(data.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8),
            "DES/CBC/PKCS5Padding", "88886666".getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT));
  }

  @MaxUIMethodAnnotation
  public String desIV(@MaxUIParamsAnnotation String data, @MaxUIParamsAnnotation String key, @MaxUIParamsAnnotation String iv) {
    // Same as des, but the caller supplies the IV; the output is Base64.DEFAULT text, which
    // carries line breaks.
    return new String(Base64.encode(EncryptUtils.encryptDES(data.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8),
            "DES/CBC/PKCS5Padding", iv.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT));
  }

  @MaxUIMethodAnnotation
  public String decryptDES(@MaxUIParamsAnnotation String data, @MaxUIParamsAnnotation String key) {
    // 使用固定的默认iv值
    return new String(EncryptUtils.decryptBase64DES(data.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8),
            "DES/CBC/PKCS5Padding", "88886666".getBytes(StandardCharsets.UTF_8)));
  }

  @MaxUIMethodAnnotation
  public String decryptDESIV(@MaxUIParamsAnnotation String data, @MaxUIParamsAnnotation String key,
                             @MaxUIParamsAnnotation String iv) {
    return new String(EncryptUtils.decryptBase64DES(data.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8),
            "DES/CBC/PKCS5Padding", iv.getBytes(StandardCharsets.UTF_8)));
  }

  @MaxUIMethodAnnotation
  public void restart(@MaxUIParamsAnnotation String key) {
    // A null or empty key selects a default message: a language value starting with "zh", such as
    // "zh-CN", gives Chinese text, and anything else, including no value, gives English.
    if (TextUtils.isEmpty(key)) {
      String currentLanguage = ConfigContext.get("currentLanguage", String.class);
      if (!TextUtils.isEmpty(currentLanguage) && currentLanguage.startsWith("zh")) {
        key = "重启app应用中...";
      } else {
        key = "Restarting the App...";
      }
    }
    Toast.makeText(getAndroidContext(), key, Toast.LENGTH_SHORT).show();
    // The log is recorded before the relaunch is scheduled.
    LogRecorder.recycleLogWithError("PROACTIVELY_EXITING", "restart");
    // The relaunch runs 500 ms later on the main handler, after this call has returned and the
    // toast has been queued.
    ThreadUtils.getMainHandler().postDelayed(() -> AppUtils.relaunchApp(true), 500);
  }

  @MaxUIMethodAnnotation
  public void exit(@MaxUIParamsAnnotation String key) {
    if (TextUtils.isEmpty(key)) {
      String currentLanguage = ConfigContext.get("currentLanguage", String.class);
      if (!TextUtils.isEmpty(currentLanguage) && currentLanguage.startsWith("zh")) {
        key = "退出app应用中...";
      } else {
        key = "Exiting the App...";
      }
    }
    Toast.makeText(getAndroidContext(), key, Toast.LENGTH_SHORT).show();
    LogRecorder.recycleLogWithError("PROACTIVELY_EXITING", "exit");
    // Exit follows the same 500 ms delay on the main handler as restart.
    ThreadUtils.getMainHandler().postDelayed(() -> AppUtils.exitApp(), 500);
  }

  @MaxUIMethodAnnotation
  public String ip() {
    // Passing true asks for an IPv4 address.
    return NetworkUtils.getIPAddress(true);
  }

  @MaxUIMethodAnnotation
  public Object reflect(@MaxUIParamsAnnotation String klassName, @MaxUIParamsAnnotation String method, @MaxUIParamsAnnotation JSArray args) {
    try {
      // Only methods declared on this exact class are searched, not inherited ones, and every
      // invoke passes a null receiver, so only static methods can run.
      Class klass = Class.forName(klassName);
      Method[] declaredMethods = klass.getDeclaredMethods();
      for (Method declaredMethod : declaredMethods) {
        // Overloads whose parameter count does not match the arguments are skipped, and the first
        // match found is invoked.
        if (declaredMethod.getName().equals(method)) {
          Class<?>[] parameterTypes = declaredMethod.getParameterTypes();
          // A method with no parameters runs when args is null or empty.
          if (parameterTypes.length == 0 && (args == null || args.length() == 0)) {
            return declaredMethod.invoke(null);
          } else {
            if (parameterTypes.length != 0 && args != null) {
              if (parameterTypes.length == args.length()) {
                int i = 0;
                while (i < parameterTypes.length && parameterTypes[i].equals(args.get(i))) {
                  ++i;
                }
                if (args.length() > 0) {
                  // The JSArray elements are copied into an Object array so they can be passed as
                  // reflective arguments.
                  Object[] objArgs = new Object[args.length()];
                  for (int j = 0; j < args.length(); j++) {
                    objArgs[j] = args.get(j);
                  }
                  return declaredMethod.invoke(null, objArgs);
                } else {
                  return declaredMethod.invoke(null);
                }
              }
            }
          }
        }
      }
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    // Null is returned when the class is missing, when no method matches, when one of the caught
    // exceptions occurs, or when the method itself returns null.
    return null;
  }
}
