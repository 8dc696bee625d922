package com.sunmi.iot.device.print.implement.data.req;

import com.sunmi.iot.core.data.base.BReq;
import com.sunmi.iot.device.print.implement.data.constant.PrinterConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReqPrinterExe extends BReq {

	public transient List<PrinterItem> items = new ArrayList<>();

	/**
	 * Each entry in dataList becomes one PrinterItem; when the list is null or empty the request
	 * has no items.
	 */
	public ReqPrinterExe(BReq req) {
		super.parse(req);
		if (dataList == null || dataList.length() == 0) {
			return;
		}
		for (int i = 0; i < dataList.length(); i++) {
			PrinterItem item = new PrinterItem();
			// A malformed entry is logged and skipped, and the other entries are still parsed.
			try {
				JSONObject jsonObject = dataList.getJSONObject(i);
				item.type = jsonObject.optString("type", "");
				// Without "params" the item keeps only its type and the PrinterItem field
				// defaults, so isPositive stays 1, whereas the parsed default below is 0.
				if (jsonObject.has("params")) {
					JSONObject jsonObject1 = jsonObject.getJSONObject("params");
					item.value = jsonObject1.optString("value", "");
					// Sizes, positions and margins are given in millimetres and stored in dots.
					item.width = PrinterConstants.getDoubleValue(jsonObject1.optDouble("width", 0));
					item.height = PrinterConstants.getDoubleValue(jsonObject1.optDouble("height", 0));
					item.x = PrinterConstants.getDoubleValue(jsonObject1.optDouble("x", 0));
					item.y = PrinterConstants.getDoubleValue(jsonObject1.optDouble("y", 0));

					item.measure = jsonObject1.optBoolean("measure", false);
					item.size = jsonObject1.optInt("size", 22);
					item.align = jsonObject1.optInt("align", 0);
					item.bold = jsonObject1.optBoolean("bold", false);
					item.format = jsonObject1.optString("format", "");
					item.mode = jsonObject1.optInt("mode", 1);
					item.hri = jsonObject1.optInt("hri", 0);
					item.hriSize = jsonObject1.optInt("hriSize", 18);

					item.marginTop = PrinterConstants.getDoubleValue(jsonObject1.optDouble("marginTop", 0));
					item.marginBottom = PrinterConstants.getDoubleValue(jsonObject1.optDouble("marginBottom", 0));
					item.marginLeft = PrinterConstants.getDoubleValue(jsonObject1.optDouble("marginLeft", 0));
					item.marginRight = PrinterConstants.getDoubleValue(jsonObject1.optDouble("marginRight", 0));

					item.level = jsonObject1.optInt("level", 0);
					// Read as an int before conversion, so fractional millimetres are dropped; a
					// value of 3 becomes 24 dots.
					item.lineSpace = PrinterConstants.getDoubleValue(jsonObject1.optInt("lineSpace", 0));

					item.lrSpace = PrinterConstants.getDoubleValue(jsonObject1.optInt("lrSpace", 0));
					item.underline = jsonObject1.optBoolean("underline", false);
					item.anticolor = jsonObject1.optBoolean("anticolor", false);
					item.isPositive = jsonObject1.optInt("isPositive", 0);

					item.language = jsonObject1.optString("language", "");
					item.printMode = jsonObject1.optString("printMode", "");

					item.beepN = jsonObject1.optInt("beepN", 0);
					item.beepT = jsonObject1.optInt("beepT", 0);
					item.rotate = jsonObject1.optInt("rotate", 0);

					// A value of -1 means the request did not supply this option.
					item.checkPrinter = jsonObject1.optInt("checkPrinter", -1);
					item.feedLines = jsonObject1.optInt("feedLines", -1);

					// Nested items, used for columns, carry only text, style and weight; weight
					// defaults to 1 here.
					JSONArray array = jsonObject1.optJSONArray("items");
					if (array != null) {
						item.items = new ArrayList<>();
						for (int j = 0; j < array.length(); j++) {
							JSONObject jsonObject2 = array.getJSONObject(j);
							PrinterItem item1 = new PrinterItem();
							// Uses optString without a default, so a missing value becomes an
							// empty string.
							item1.value = jsonObject2.optString("value");
							item1.size = jsonObject2.optInt("size", 22);
							item1.align = jsonObject2.optInt("align", 0);
							item1.bold = jsonObject2.optBoolean("bold", false);
							item1.weight = jsonObject2.optInt("weight", 1);
							item.items.add(item1);
						}
					}

				}
				items.add(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static class PrinterItem{
		public String type;
		public String value;
		public int width;
		public int height;
		public int x;
		public int y;
		public boolean measure;//是否计算高度
		public String printMode;
		public String language;
		/**
		 * 0 means print in reverse order and 1 means normal order.
		 */
		public int isPositive = 1;//是否逆序打印 0是 1 否
		public int size = 22;//字体大小
		public int align; // 对齐方式
		public boolean bold;
		public boolean anticolor;
		public boolean underline;
		public int lrSpace;
		public int lineSpace;
		public int weight;
		public String format;
		public List<PrinterItem> items;
		public int level; //二维码等级
		public int marginLeft;
		public int marginRight;
		public int marginTop;
		public int marginBottom;
		public int hri;
		public int hriSize = 18;
		public int mode;
		public int beepN;
		public int beepT;
		public int rotate = 0;
		public int feedLines = -1;
		public int checkPrinter = -1;

		@Override
		public String toString() {
			return "PrinterItem{" +
					"type='" + type + '\'' +
					", value='" + value + '\'' +
					", width=" + width +
					", height=" + height +
					", x=" + x +
					", y=" + y +
					", measure=" + measure +
					", printMode='" + printMode + '\'' +
					", language='" + language + '\'' +
					", isPositive=" + isPositive +
					", size=" + size +
					", align=" + align +
					", bold=" + bold +
					", anticolor=" + anticolor +
					", underline=" + underline +
					", lrSpace=" + lrSpace +
					", lineSpace=" + lineSpace +
					", weight=" + weight +
					", format='" + format + '\'' +
					", level=" + level +
					", marginLeft=" + marginLeft +
					", marginRight=" + marginRight +
					", marginTop=" + marginTop +
					", marginBottom=" + marginBottom +
					", hri=" + hri +
					", hriSize=" + hriSize +
					", mode=" + mode +
					", beepN=" + beepN +
					", beepT=" + beepT +
					", rotate=" + rotate +
					", feedLines=" + feedLines +
					", checkPrinter=" + checkPrinter +
					'}';
		}
	}
}
