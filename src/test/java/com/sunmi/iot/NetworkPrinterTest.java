package com.sunmi.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import localserver.NetworkPrinter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkPrinterTest {

    static String text(NetworkPrinter printer) {
        return new String(printer.received(), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void receiptPrinterOnLanPrintsEscPosInCmdMode() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        try (NetworkPrinter printer = new NetworkPrinter()) {
            JSONObject add = Iot.add("print", "{connMethod:'lan', ip:'127.0.0.1', port:'" + printer.getPort()
                    + "', deviceBrand:'standard', deviceAbility:'receipt'}");
            assertEquals(200, add.getInt("code"));
            String sn = Iot.sn(add);
            assertEquals(200, Iot.property(true, sn, "[{type:'setPrintMode', params:{printMode:'cmd'}}]").getInt("code"));
            JSONObject rsp = Iot.exe(sn, "[{type:'text', params:{value:'Hello', bold:true}},"
                    + "{type:'qrcode', params:{value:'QR1', size:4, level:2}}, {type:'barcode', params:{value:'12345678', format:'CODE128', hri:1}},"
                    + "{type:'beep', params:{beepN:2, beepT:3}}, {type:'openCashBox'}, {type:'cutPaper', params:{mode:1}},"
                    + "{type:'barcode', params:{value:'123', format:'EAN13'}}]");
            String bytes = text(printer);
            assertTrue(bytes.contains("\u001bE\u0001\u001dB\u0000") && bytes.contains("\u001b3\u0008Hello\n"));
            assertTrue(bytes.contains("\u001d(k\u0006\u00001P0QR1\u001d(k\u0003\u00001Q0"));
            assertTrue(bytes.contains("\u001dkI\n{B12345678"));
            assertTrue(bytes.contains("\u001bB\u0002\u0003"));
            assertTrue(bytes.contains("\u001bp\u0000\u0019\u00fa\u001bp\u0001\u0019\u00fa"));
            assertTrue(bytes.endsWith("\u001dV\u0000"));
            JSONObject body = rsp.getJSONObject("body");
            assertEquals(6, body.getInt("successTotal"));
            assertEquals(509, body.getJSONArray("data").getJSONObject(6).getInt("code"));
        }
    }
}
