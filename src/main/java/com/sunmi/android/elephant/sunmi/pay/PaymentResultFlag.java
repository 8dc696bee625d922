/*
 * Records whether the payment service accepted a request; a failure leaves succeeded false.
 */
package com.sunmi.android.elephant.sunmi.pay;

import com.sunmi.payment.PaymentService;

public class PaymentResultFlag implements PaymentService.PaymentCallback {

    public boolean succeeded;

    @Override
    public void callSuccess() {
        succeeded = true;
    }

    @Override
    public void callFail() {}

}
