package com.sunmi.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sunmi.max.app.MaxTestApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;

import localserver.NetworkPrinter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkPrinterAppTest {

    static String text(NetworkPrinter printer) throws Exception {
        Iot.pass(500); // the last bytes may still be on their way
        return new String(printer.received(), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void receiptPrinterOnLanPrintsEscPosInCmdMode() throws Exception {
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

    static String add(NetworkPrinter printer, String ability) throws Exception {
        JSONObject add = Iot.add("print", DmsAppTest.lan(printer, ability));
        assertEquals(200, add.getInt("code"));
        return Iot.sn(add);
    }

    @Test
    public void receiptPrinterInBmpModeGetsOneRasterImage() throws Exception {
        try (NetworkPrinter printer = new NetworkPrinter()) {
            JSONObject rsp = Iot.exe(add(printer, "receipt"), "[{type:'text', params:{value:'Total 12.50', size:30}},"
                    + "{type:'dividing', params:{value:'dot'}}, {type:'qrcode', params:{value:'QR1', size:4}}]");
            assertEquals(3, rsp.getJSONObject("body").getInt("successTotal"));
            int at = text(printer).indexOf("\u001dv0\u0000");
            byte[] bytes = printer.received();
            assertTrue(at > 0);
            int bytesPerRow = (bytes[at + 4] & 0xFF) | (bytes[at + 5] & 0xFF) << 8;
            int rows = (bytes[at + 6] & 0xFF) | (bytes[at + 7] & 0xFF) << 8;
            assertEquals(384 / 8, bytesPerRow); // 58 mm by default
            int black = 0;
            for (int i = at + 8; i < at + 8 + bytesPerRow * rows; i++) {
                black += Integer.bitCount(bytes[i] & 0xFF);
            }
            assertTrue(black > 500);
        }
    }

    @Test
    public void labelPrinterGetsTscCommandsAndPropertiesAnswer() throws Exception {
        try (NetworkPrinter printer = new NetworkPrinter()) {
            String sn = add(printer, "label");
            JSONObject set = Iot.property(true, sn, "[{type:'setPrintMode', params:{printMode:'cmd'}},"
                    + "{type:'setPrintConfig', params:{width:50, height:40, checkPrinter:0}}, {type:'setLanguage', params:{language:'Thai'}}]");
            assertEquals(200, set.getInt("code"));
            JSONObject get = Iot.property(false, sn, "[{type:'getPrintMode'}, {type:'getPrinterType'}, {type:'getConnectInfo'}]");
            JSONArray data = get.getJSONObject("body").getJSONArray("data");
            assertEquals("cmd", data.getJSONObject(0).getString("printerMode"));
            assertEquals("label", data.getJSONObject(1).getString("printerType"));
            assertEquals("lan", data.getJSONObject(2).getString("connectType"));
            assertEquals(509, set.getJSONObject("body").getJSONArray("data").getJSONObject(2).getInt("code"));

            JSONObject rsp = Iot.exe(sn, "[{type:'text', params:{value:'Milk', size:48}}, {type:'barcode', params:{value:'6901234567892', format:'EAN13', hri:2}},"
                    + "{type:'qrcode', params:{value:'QR1', size:3, level:3}}, {type:'beep'}, {type:'openCashBox'}]");
            assertEquals(5, rsp.getJSONObject("body").getInt("successTotal"));
            String tsc = text(printer);
            assertTrue(tsc.contains("SIZE 45 mm,40 mm\r\n")); // (400 - 8 - 32) dots / 8
            assertTrue(tsc.contains("TEXT 6,8,\"TSS24.BF2\",0,2,2,\"Milk\"\r\n"));
            assertTrue(tsc.contains("BARCODE 0,64,\"EAN13\",40,2,0,2,2,\"6901234567892\"\r\n"));
            assertTrue(tsc.contains("QRCODE 6,144,H,3,A,0,\"QR1\"\r\n"));
            assertTrue(tsc.endsWith("SOUND 2,100\r\nPRINT 1\r\nCLS\r\nCASHDRAWER 1,255,255\r\n"));

            // the status that the printer gives now, not its answer to a heartbeat (ESC ! ?) sent before
            int sent = printer.received().length;
            MaxTestApp.pump(() -> printer.received().length > sent, 20000);
            printer.paperOut = true;
            assertEquals("printer_0003", Iot.property(false, sn, "[{type:'getPrinterStatus'}]").getJSONObject("body")
                    .getJSONArray("data").getJSONObject(0).getString("stateCode"));
        }
    }
}
