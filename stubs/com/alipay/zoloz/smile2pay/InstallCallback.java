/*
 * Stand-in for the face-pay SDK (not had here): no face-pay camera or service exists on this machine,
 * so it describes the device from what it is given and answers every verification as not done (unpaid).
 */
package com.alipay.zoloz.smile2pay;

import com.alipay.zoloz.smile2pay.verify.Smile2PayResponse;

public interface InstallCallback {
    void onResponse(Smile2PayResponse response);
}
