/*
 * Runs PaymentTask on PaymentClient's worker handler and waits for its callback while idling the
 * main looper. It checks three outcomes: with no payment app the code is -1, with device apps
 * installed it is 0 with unpaid data, and when the service disconnects mid-request it is -4.
 */
package com.sunmi.android.elephant.sunmi.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ServiceConnection;
import android.os.Looper;

import com.sunmi.max.app.MaxTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentTaskTest {

    /**
     * Polls up to 800 times at 10 ms each (about 8 s), idling the main looper every round so the
     * callback can run. On timeout it returns null, and the caller's .code then throws.
     */
    private PayResult pay(Application app) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("transType", "00");
        params.put("amount", 100L);
        PayResult[] result = new PayResult[1];
        PaymentClient.workerHandler.post(new PaymentTask(app, params, r -> result[0] = r));
        for (int i = 0; i < 800 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result[0];
    }

    @Test
    public void withoutThePaymentAppInitFailsWithItTheAnswerIsUnpaidAndItsGoingEndsTheWait() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No payment app is installed yet, so the task fails with -1.
        assertEquals(-1, pay(app).code);

        MaxTestApp.installDeviceApps(app);
        PayResult unpaid = pay(app);
        assertEquals(0, unpaid.code);
        assertTrue(unpaid.data, unpaid.data.contains("\"paid\":false") && unpaid.data.contains("\"amount\":100"));

        // the payment app takes the request and goes away before its answer reaches the app
        PayResult[] result = new PayResult[1];
        // Empty params are enough here; only the disconnect path matters.
        PaymentClient.workerHandler.post(new PaymentTask(app, new HashMap<>(), r -> result[0] = r));
        // Loops while the main looper is idle, for up to 5 s, and stops once the answer has been
        // queued on it.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10); // until the request has been handed over and its answer queued
        }
        Thread.sleep(100);
        // The private connection is read by reflection, and its disconnect callback is called
        // directly to stand in for the payment app going away.
        ServiceConnection connection = ReflectionHelpers.getField(PaymentClient.paymentService, "serviceConnection");
        connection.onServiceDisconnected(null);
        // The pause lets the worker handle the disconnect before the queued answer runs on the
        // main looper, which must give -4.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-4, result[0].code);
    }
}
