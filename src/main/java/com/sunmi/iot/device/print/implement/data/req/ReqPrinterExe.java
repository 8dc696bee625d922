/*
 * Turns a generic request's JSON data list into PrinterItem objects, one for each entry, reading a
 * type and an optional params object. Sizes, positions and margins arrive in millimetres and are
 * converted to dots through PrinterConstants.getDoubleValue. A nested items array becomes column
 * entries that carry only text and layout fields. Entries that fail to parse are skipped, and the
 * rest are still collected.
 */
package com.sunmi.iot.device.print.implement.data.req;

import com.sunmi.iot.core.data.base.BReq;
import com.sunmi.iot.device.print.implement.data.constant.PrinterConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReqPrinterExe extends BReq {

	/**
	 * Marked transient, so serializers that honour the modifier leave the parsed items out.
	 */
	public transient List<PrinterItem> items = new ArrayList<>();

	/**
	 * super.parse(req) must run first, because it fills the inherited dataList that the loop
	 * reads.
	 */
	public ReqPrinterExe(BReq req) {
		super.parse(req);
		// With no data, items stays empty and the constructor returns normally.
		if (dataList == null || dataList.length() == 0) {
			return;
		}
		for (int i = 0; i < dataList.length(); i++) {
			PrinterItem item = new PrinterItem();
			// The try wraps each entry, so a non-object entry or a malformed params or items value
			// skips only that entry.
			try {
				JSONObject jsonObject = dataList.getJSONObject(i);
				item.type = jsonObject.optString("type", "");
				// Without params, the item keeps the field defaults (isPositive 1, size 22,
				// hriSize 18, feedLines -1). With params, a missing isPositive is read as 0, so
				// the two paths can differ.
				if (jsonObject.has("params")) {
					JSONObject params = jsonObject.getJSONObject("params");
					item.value = params.optString("value", "");
					// A width of 50.5 mm becomes round(404.0) = 404 dots.
					item.width = PrinterConstants.getDoubleValue(params.optDouble("width", 0));
					item.height = PrinterConstants.getDoubleValue(params.optDouble("height", 0));
					item.x = PrinterConstants.getDoubleValue(params.optDouble("x", 0));
					item.y = PrinterConstants.getDoubleValue(params.optDouble("y", 0));

					item.measure = params.optBoolean("measure", false);
					item.size = params.optInt("size", 22);
					item.align = params.optInt("align", 0);
					item.bold = params.optBoolean("bold", false);
					item.format = params.optString("format", "");
					item.mode = params.optInt("mode", 1);
					item.hri = params.optInt("hri", 0);
					item.hriSize = params.optInt("hriSize", 18);

					item.marginTop = PrinterConstants.getDoubleValue(params.optDouble("marginTop", 0));
					item.marginBottom = PrinterConstants.getDoubleValue(params.optDouble("marginBottom", 0));
					item.marginLeft = PrinterConstants.getDoubleValue(params.optDouble("marginLeft", 0));
					item.marginRight = PrinterConstants.getDoubleValue(params.optDouble("marginRight", 0));

					item.level = params.optInt("level", 0);
					// lineSpace and lrSpace are read as ints before scaling, so 1.5 becomes 1 and
					// then 8 dots, while the fields above keep fractions until rounding.
					item.lineSpace = PrinterConstants.getDoubleValue(params.optInt("lineSpace", 0));

					item.lrSpace = PrinterConstants.getDoubleValue(params.optInt("lrSpace", 0));
					item.underline = params.optBoolean("underline", false);
					item.anticolor = params.optBoolean("anticolor", false);
					item.isPositive = params.optInt("isPositive", 0);

					item.language = params.optString("language", "");
					item.printMode = params.optString("printMode", "");

					item.beepN = params.optInt("beepN", 0);
					item.beepT = params.optInt("beepT", 0);
					item.rotate = params.optInt("rotate", 0);

					// -1 is kept as a sentinel meaning the request did not set this value.
					item.checkPrinter = params.optInt("checkPrinter", -1);
					item.feedLines = params.optInt("feedLines", -1);

					// Each column gets only value, size, align, bold and weight; its other fields
					// stay at the class defaults.
					JSONArray array = params.optJSONArray("items");
					if (array != null) {
						item.items = new ArrayList<>();
						for (int j = 0; j < array.length(); j++) {
							JSONObject columnObject = array.getJSONObject(j);
							PrinterItem column = new PrinterItem();
							// org.json's optString returns an empty string when value is missing.
							column.value = columnObject.optString("value");
							column.size = columnObject.optInt("size", 22);
							column.align = columnObject.optInt("align", 0);
							column.bold = columnObject.optBoolean("bold", false);
							// Columns default to weight 1, while top-level items keep weight 0
							// because it is never read for them.
							column.weight = columnObject.optInt("weight", 1);
							item.items.add(column);
						}
					}

				}
				items.add(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Plain holder for one print instruction or one column; all fields are public and are set
	 * directly by the parsing constructor.
	 */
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

		/**
		 * The nested items list is left out of this string.
		 */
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
