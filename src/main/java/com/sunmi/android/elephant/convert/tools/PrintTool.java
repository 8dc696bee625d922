/*
 * Turns a JSON print description into Android bitmaps. createBimap reads the root object, scales
 * every length by baseUnit (8 pixels per unit) and walks the children in order. Each child goes
 * through drawItem, which picks a drawer by its "type" key. Every drawer takes the current
 * vertical position canvasY and returns the position below what it drew. Output is cut into pages
 * 1000 pixels tall. Pages are either delivered one at a time through BmpCallBack.onBmp or stacked
 * into one merged bitmap. The one Paint passed down is shared, so drawers reset the settings they
 * depend on.
 */
package com.sunmi.android.elephant.convert.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.sunmi.android.elephant.convert.BmpCallBack;
import com.sunmi.android.elephant.convert.bean.TextInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrintTool {

	/**
	 * Pixels added below the tallest glyph to form each line height in measureLineText.
	 */
	private static final int textLineSpace = 8;

	/**
	 * Values of the "type" key: TYPE_BMP is required on the root object, and the others choose the
	 * drawer in drawItem.
	 */
	private static final String TYPE_COLUMNS = "columns";
	private static final String TYPE_IMAGE = "image";
	private static final String TYPE_DIVIDING = "dividing";
	private static final String TYPE_BARCODE = "barcode";
	private static final String TYPE_QRCODE = "qrcode";
	private static final String TYPE_TEXT = "text";
	private static final String TYPE_BMP = "bmp";

	private static final String KEY_MARGIN_TOP = "marginTop";
	private static final String KEY_MARGIN_BOTTOM = "marginBottom";
	private static final String KEY_TYPE = "type";
	private static final String KEY_HEIGHT = "height";
	private static final String KEY_WIDTH = "width";

	private static final String KEY_MARGIN_LEFT = "marginLeft";
	private static final String KEY_MARGIN_RIGHT = "marginRight";
	private static final String KEY_VALUE = "value";
	private static final String KEY_SIZE = "size";
	private static final String KEY_WEIGHT = "weight";
	private static final String KEY_ALIGN = "align";
	private static final String KEY_FORMAT = "format";
	private static final String KEY_LEVEL = "level";
	private static final String KEY_BOLD = "bold";
	private static final String KEY_X = "x";
	private static final String KEY_Y = "y";
	private static final String KEY_CHILDREN = "children";
	/**
	 * The divider style is read from the JSON key "style" and must be STYLE_STROKE or STYLE_DOT.
	 */
	private static final String KEY_CATEGORY = "style";
	private static final String STYLE_STROKE = "stroke";
	private static final String STYLE_DOT = "dot";
	private static final String KEY_MEASURE = "measure";
	private static final String KEY_DEBUG = "debug";

	/**
	 * Alignment codes; drawImage, drawBar and measureLineText turn values outside 0..2 into
	 * ALIGN_LEFT, while drawText and drawColumns use their default branch (ALIGN_NORMAL).
	 */
	private static final int ALIGN_LEFT = 0;
	private static final int ALIGN_CENTER = 1;
	private static final int ALIGN_RIGHT = 2;

	/**
	 * Pixels per JSON length unit; for example the default width 60 becomes 480 pixels before the
	 * edge is subtracted.
	 */
	private static final int baseUnit = 8;

	/**
	 * Reports every failure through callBack.onFail, including malformed JSON, and reports results
	 * only through callBack.onBmp.
	 */
	public static void createBimap(String printstr, boolean multiPv, BmpCallBack callBack) {
		Bitmap bitmap = null;
		try {
			JSONObject json = new JSONObject(printstr);
			JSONArray itemArr = json.optJSONArray(KEY_CHILDREN);
			// Usable width is width*8 minus one baseUnit, so the default 60 gives 472; a width of
			// 1 or less gives 0 or less and is rejected below.
			int printW = ((int) Math.round(json.optDouble(KEY_WIDTH, 60) * baseUnit)) - baseUnit;
			if (printW <= 0) {
				printW = -1;
			}
			String type = json.optString(KEY_TYPE);
			if (!TextUtils.equals(type, TYPE_BMP) || itemArr == null || itemArr.length() == 0
					|| printW <= 0) {
				callBack.onFail("Parameter exception " + printstr);
				return;
			}

			// 根据打印宽度和资源，计算必要参数
			int marginLeft = (int) Math.round(json.optDouble(KEY_MARGIN_LEFT, 0) * baseUnit);
			if (marginLeft <= 0)
				marginLeft = 0;
			int marginRight = (int) Math.round(json.optDouble(KEY_MARGIN_RIGHT, 0) * baseUnit);
			if (marginRight <= 0)
				marginRight = 0;
			// The right margin narrows the drawing width, but pages are still allocated printW +
			// marginRight wide, which leaves the margin blank; width 60 with marginRight 2 draws
			// within 456 of 472 pixels.
			if (marginRight > 0) {
				printW = printW - marginRight;
			}

			int marginTop = (int) Math.round(json.optDouble(KEY_MARGIN_TOP, 0) * baseUnit);
			if (marginTop <= 0)
				marginTop = 0;
			int marginBottom = (int) Math.round(json.optDouble(KEY_MARGIN_BOTTOM, 0) * baseUnit);

			// "measure" draws a pixel ruler on each new page, and "debug" is only forwarded as the
			// third onBmp argument.
			boolean measure = json.optBoolean(KEY_MEASURE, false);
			boolean makeUp = json.optBoolean(KEY_DEBUG, false);

			Canvas canvas = null;
			Paint paint = new Paint();
			paint.setAntiAlias(true);// 抗锯齿
			paint.setColor(Color.BLACK);// 设置颜色
			// Fixed height of every page bitmap; an item that ends below this line triggers a page
			// split.
			int canvasH = 1000;

			int canvasY = 0; // 需要标记纵向坐标值
			// The top margin applies only to the first page, because canvasY restarts at 0 after
			// each split.
			canvasY = canvasY + (marginTop >= 0 ? marginTop : 0);

			// 因为动态计算图片高度需要依赖图片大小，而图片大小会改变纵向坐标，所以在画项目时纵向坐标是传入传出的，这个值在循环体里需要持久化一直增长。
			boolean isnew = true;
			// Holds the page slices in order when they are merged into one bitmap instead of sent
			// separately.
			List<Bitmap> orderBmp = new ArrayList<>();
			int totalHeight = 0;
			int re = 0;
			while (re < itemArr.length()) {

				if (isnew) {
					// Pages are allocated lazily, only after the previous one has been cut, and
					// are filled white first.
					bitmap = Bitmap.createBitmap(printW + marginRight, canvasH, Bitmap.Config.ARGB_8888);
					canvas = new Canvas(bitmap);
					canvas.drawColor(Color.WHITE);
					canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
							Paint.FILTER_BITMAP_FLAG));
					if (measure) { // 打印参数信息debug
						drawDeug(canvas, printW, canvasH);
					}
					isnew = false;
				}

				JSONObject jsonI = itemArr.getJSONObject(re);
				int startY = canvasY;
				// The item is drawn directly onto the current page, so anything past its bottom
				// edge is clipped until the split below redraws it.
				canvasY = drawItem(canvas, paint, jsonI, printW, canvasY, marginLeft);

				// When an item overruns the page, the page is cut at the item's start and re is
				// decremented so that re++ draws the same item again at the top of a new page. For
				// example, an item from 900 to 1100 leaves a 900-pixel slice and is redrawn from
				// 0. The first item and items that start at 0 are never split, so an item taller
				// than the page keeps only what fits.
				if (canvasY > canvasH && re > 0 && startY > 0) {

					int realH = Math.min(startY, bitmap.getHeight());
					re--;

					Bitmap fixedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), realH);
					if (multiPv) {
						// The second argument is false while more pages follow; only the final
						// call passes true.
						callBack.onBmp(fixedBitmap, false, makeUp);
					} else {
						totalHeight = totalHeight + fixedBitmap.getHeight();
						orderBmp.add(fixedBitmap);
					}
					// The full page is released once its slice has been copied out.
					try {
						// 回收并且置为null
						bitmap.recycle();
					} catch (Exception e) {
						e.printStackTrace();
					}
					isnew = true;
					// The next page starts at y 0 with no top margin.
					canvasY = 0;
					canvas = null;
					bitmap = null;
				}
				re++;
			}

			if (canvas == null) {
				callBack.onFail("create bmp error");
				return;
			}

			// The last page is trimmed to where drawing stopped, capped at the page height.
			int realH = Math.min(bitmap.getHeight(), canvasY);
			Bitmap fixedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), realH);

			if (multiPv) {
				callBack.onBmp(fixedBitmap, true, makeUp);
			} else {
				totalHeight = totalHeight + fixedBitmap.getHeight();
				orderBmp.add(fixedBitmap);
				// The merged bitmap has the page width and the summed slice heights; slices are
				// stacked top to bottom and each is recycled after it is copied.
				Bitmap mergedBitmap = Bitmap.createBitmap(printW + marginRight, totalHeight, Bitmap.Config.ARGB_8888);
				Canvas mergedCanvas = new Canvas(mergedBitmap);
				int heightTemp = 0;
				for (Bitmap bit : orderBmp) {
					mergedCanvas.drawBitmap(bit, 0, heightTemp, null);
					heightTemp = heightTemp + bit.getHeight();
					try {
						bit.recycle();
					} catch (Exception e) {
					}
				}
				callBack.onBmp(mergedBitmap, true, makeUp);
			}

		} catch (Exception e) {
			// Pages already delivered in multiPv mode stay delivered; only the failure message
			// follows them.
			e.printStackTrace();
			callBack.onFail(e.getMessage());
			return;
		}
		// Releases the last page bitmap after its slice has been handed over; the failure paths
		// return before reaching this.
		try {
			bitmap.recycle();
		} catch (Exception e) {
		}
	}

	/**
	 * Draws rulers along the top and left edges with a tick every 8 pixels; every 80 pixels the
	 * tick is 32 pixels long and labelled with its coordinate, and the others are 16 pixels long.
	 */
	static void drawDeug(Canvas canvas, int w, int h) {
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		for (int i = baseUnit; i < w; i = i + baseUnit) {
			if (i % (baseUnit * 10) == 0) {
				canvas.drawText(i + "", i, baseUnit * 5, p);
				canvas.drawLine(i, 0, i, baseUnit * 4, p);
			} else {
				canvas.drawLine(i, 0, i, baseUnit * 2, p);
			}
		}
		for (int i = baseUnit; i < h; i = i + baseUnit) {
			if (i % (baseUnit * 10) == 0) {
				canvas.drawText(i + "", baseUnit * 5, i, p);
				canvas.drawLine(0, i, baseUnit * 4, i, p);
			} else {
				canvas.drawLine(0, i, baseUnit * 2, i, p);
			}
		}
	}

	/**
	 * Adds the item's marginTop before drawing and its marginBottom after; an unknown or missing
	 * type moves the position by the margins only.
	 */
	static int drawItem(Canvas canvas, Paint paint, JSONObject json, int printW, int canvasY, int marginLeft) {
		if (json == null) {
			return canvasY;
		}
		String type = json.optString(KEY_TYPE);
		int marginTop = getDoubleValue(json, KEY_MARGIN_TOP, 0);
		int marginBottom = getDoubleValue(json, KEY_MARGIN_BOTTOM, 0);
		canvasY = canvasY + marginTop;

		switch (type) {
		case TYPE_BARCODE:
		case TYPE_QRCODE:
			canvasY = drawBar(canvas, paint, json, printW, canvasY, marginLeft);
			break;
		case TYPE_TEXT:
			canvasY = drawText(canvas, paint, json, printW, canvasY, marginLeft);
			break;
		case TYPE_IMAGE:
			canvasY = drawImage(canvas, paint, json, printW, canvasY, marginLeft);
			break;
		case TYPE_DIVIDING:
			canvasY = drawDividng(canvas, paint, json, printW, canvasY, marginLeft);
			break;
		case TYPE_COLUMNS:
			canvasY = drawColumns(canvas, paint, json, printW, canvasY, marginLeft);
			break;
		default:
			break;
		}
		canvasY = canvasY + marginBottom;
		return canvasY;
	}

	/**
	 * Lays out children side by side using measureLineText and per-line drawText, and returns the
	 * bottom of the lowest column as the new position.
	 */
	private static int drawColumnsOld(Canvas canvas, Paint paint, JSONObject json, int printW, int canvasY,
			int marginLeft) {
		JSONArray itemArr = json.optJSONArray(KEY_CHILDREN);
		if (itemArr == null || itemArr.length() == 0) {
			return canvasY;
		}
		int startX = getDoubleValue(json, KEY_X, 0);
		if (marginLeft > 0) {
			startX = startX + marginLeft;
		}
		int startY = getDoubleValue(json, KEY_Y, 0);
		// A positive "y" places the item at that absolute position instead of continuing the flow;
		// the same rule applies in every drawer.
		if (startY > 0) {
			canvasY = startY;
		}
		List<TextInfo> textInfos = new ArrayList<>();
		int allWeight = 0;
		try {
			Paint p = new Paint();
			p.setAntiAlias(true);// 抗锯齿
			p.setColor(Color.BLACK);// 设置颜色
			p.setTextAlign(Align.LEFT);// 设置位置
			p.setStyle(Style.FILL);

			for (int i = 0; i < itemArr.length(); i++) {
				TextInfo textInfo = new TextInfo();
				JSONObject o = itemArr.getJSONObject(i);
				textInfo.text = o.optString(KEY_VALUE);
				textInfo.size = o.optInt(KEY_SIZE, 24);
				textInfo.bold = o.optBoolean(KEY_BOLD, false);
				textInfo.weight = o.optInt(KEY_WEIGHT, 1);
				textInfo.align = o.optInt(KEY_ALIGN, 0);
				textInfos.add(textInfo);
				allWeight = allWeight + textInfo.weight;
			}

			// Columns share the width from startX to printW in proportion to weight; a total
			// weight of 0 throws ArithmeticException, which the catch below absorbs.
			int unitW = (printW - startX) / allWeight; // 总宽度除以权重

			int textMaxLineH = 0;
			for (int i = 0; i < textInfos.size(); i++) {
				TextInfo t = textInfos.get(i);
				p.setTextSize(t.size);
				p.setTypeface(t.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
				int w = unitW * t.weight;

				if (!TextUtils.isEmpty(t.text)) {
					t.lines = measureLineText(t.text, t.align, w, startX, canvasY, p, textLineSpace);
					int size = t.lines.size();
					if (size > 0) {
						// All lines of one column share one textH, so the last line's value is the
						// column line height, and the tallest column sets the baseline offset.
						textMaxLineH = Math.max(textMaxLineH, t.lines.get(size - 1).textH);
					}
				}

				startX = startX + w;
			}

			int maxImgH = 0;

			for (int i = 0; i < textInfos.size(); i++) {
				p.setTextSize(textInfos.get(i).size);
				p.setTypeface(textInfos.get(i).bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
				List<TextInfo> lines = textInfos.get(i).lines;
				if (lines != null) {
					for (TextInfo lineInfo : lines) {
						canvas.drawText(lineInfo.text, lineInfo.x, lineInfo.y + textMaxLineH, p);
					}
					if (lines.size() > 0) {
						maxImgH = Math.max(maxImgH, lines.get(lines.size() - 1).y + textMaxLineH);
					}
				}
			}

			canvasY = maxImgH;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return canvasY;
	}

	/**
	 * Lays out each child with its own StaticLayout, drawn at its column's x and the shared top y;
	 * the row is as tall as the tallest column.
	 */
	private static int drawColumns(Canvas canvas, Paint paint, JSONObject json, int printW, int canvasY,
			int marginLeft) {
		JSONArray itemArr = json.optJSONArray(KEY_CHILDREN);
		if (itemArr == null || itemArr.length() == 0) {
			return canvasY;
		}
		int startX = getDoubleValue(json, KEY_X, 0);
		if (marginLeft > 0) {
			startX = startX + marginLeft;
		}
		int startY = getDoubleValue(json, KEY_Y, 0);
		if (startY > 0) {
			canvasY = startY;
		}
		List<TextInfo> textInfos = new ArrayList<>();
		int allWeight = 0;
		try {
			TextPaint p = new TextPaint();
			p.setAntiAlias(true);// 抗锯齿
			p.setColor(Color.BLACK);// 设置颜色
			p.setTextAlign(Align.LEFT);// 设置位置
			p.setStyle(Style.FILL);

			for (int i = 0; i < itemArr.length(); i++) {
				TextInfo textInfo = new TextInfo();
				JSONObject o = itemArr.getJSONObject(i);
				textInfo.text = o.optString(KEY_VALUE);
				textInfo.size = o.optInt(KEY_SIZE, 24);
				textInfo.bold = o.optBoolean(KEY_BOLD, false);
				textInfo.weight = o.optInt(KEY_WEIGHT, 1);
				textInfo.align = o.optInt(KEY_ALIGN, 0);
				textInfos.add(textInfo);
				allWeight = allWeight + textInfo.weight;
			}

			// For example, printW 472, startX 0 and weights 1 and 2 give unitW 157, so the columns
			// are 157 and 314 pixels wide; integer division leaves the remainder unused.
			int unitW = (printW - startX) / allWeight; // 总宽度除以权重

			int textMaxLineH = 0;
			for (int i = 0; i < textInfos.size(); i++) {
				TextInfo t = textInfos.get(i);
				p.setTextSize(t.size);
				p.setTypeface(t.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
				int w = unitW * t.weight;

				StaticLayout sl = null;
				// Maps the alignment code to a layout alignment inside the column width;
				// ALIGN_OPPOSITE is right-aligned for left-to-right text.
				switch (t.align) {
				case ALIGN_LEFT:
					sl = new StaticLayout(t.text, 0, t.text.length(), p, w, Alignment.ALIGN_NORMAL, 1f, 0f, false);
					break;
				case ALIGN_RIGHT:
					sl = new StaticLayout(t.text, 0, t.text.length(), p, w, Alignment.ALIGN_OPPOSITE, 1f, 0f, false);
					break;
				case ALIGN_CENTER:
					sl = new StaticLayout(t.text, 0, t.text.length(), p, w, Alignment.ALIGN_CENTER, 1f, 0f, false);
					break;
				default:
					sl = new StaticLayout(t.text, 0, t.text.length(), p, w, Alignment.ALIGN_NORMAL, 1f, 0f, false);
					break;
				}

				// Translating inside save/restore draws the layout at the column origin without
				// shifting the coordinates of later drawing.
				canvas.save();
				canvas.translate(startX, canvasY);
				sl.draw(canvas);
				canvas.restore();
				startX = startX + w;
				textMaxLineH = Math.max(textMaxLineH, sl.getHeight());
			}
			// The next item starts below the tallest column.
			canvasY = canvasY + textMaxLineH;
		} catch (Exception e) {
			// On failure, columns already drawn stay on the canvas, and the position returned is
			// the one set before the failure.
			e.printStackTrace();
		}
		return canvasY;
	}

	/**
	 * Draws a 1-pixel horizontal rule from startX to printW at the current position and advances
	 * by 1 pixel; an unknown style draws nothing and leaves the position unchanged.
	 */
	private static int drawDividng(Canvas canvas, Paint paint, JSONObject json, int printW, int canvasY,
			int marginLeft) {
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setTypeface(Typeface.DEFAULT);
		String style = json.optString(KEY_CATEGORY, STYLE_STROKE);
		int startX = getDoubleValue(json, KEY_X, 0);
		if (marginLeft > 0) {
			startX = startX + marginLeft;
		}
		int startY = getDoubleValue(json, KEY_Y, 0);
		if (startY > 0) {
			canvasY = startY;
		}
		switch (style) {
		case STYLE_STROKE:
			// The stroke style stays on the shared paint after this returns.
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(1);
			int h = canvasY;
			canvas.drawLine(startX, h, printW, h, paint);
			canvasY = canvasY + 1;
			break;
		case STYLE_DOT:
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(1);
			Path path = new Path();
			int y = canvasY;
			path.moveTo(startX, y);
			path.lineTo(printW, y);
			// Dashes are 16 pixels drawn and 4 skipped; the path effect is removed afterwards so
			// later items that use the shared paint draw solid.
			PathEffect effect = new DashPathEffect(new float[] { 16, 4 }, 0);
			paint.setPathEffect(effect);
			canvas.drawPath(path, paint);
			canvasY = canvasY + 1;
			paint.setPathEffect(null);
			break;
		default:
			break;
		}
		return canvasY;
	}

	/**
	 * Scales a JSON number by baseUnit, rounds it and clamps it at 0, so 2.5 gives 20 and a
	 * default of -1 also gives 0; a missing key yields defaultValue*8.
	 */
	static int getDoubleValue(JSONObject json, String key, int defaultValue) {
		return Math.max((int) Math.round(json.optDouble(key, defaultValue) * baseUnit), 0);
	}

	static int drawImage(Canvas canvas, Paint paint, JSONObject json, int printW, int canvasY, int marginLeft) {

		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);// 抗锯齿
		paint.setTypeface(Typeface.DEFAULT);

		String value = json.optString(KEY_VALUE);
		Bitmap bitmap = null;
		int startX = getDoubleValue(json, KEY_X, 0);
		if (marginLeft > 0) {
			startX = startX + marginLeft;
		}
		int startY = getDoubleValue(json, KEY_Y, 0);
		if (startY > 0) {
			canvasY = startY;
		}
		int align = json.optInt(KEY_ALIGN);
		if (align > 2 || align < 0) {
			align = ALIGN_LEFT;
		}

		// 大图等比处理
		int showW = printW - startX;

		if (TextUtils.isEmpty(value)) {
			return canvasY;
		}

		// The available width showW is passed along with the string; an empty value or a null
		// bitmap draws nothing and leaves the position unchanged.
		bitmap = BitmapTool.base64StringToBitmap(value, showW);
		if (bitmap == null) {
			return canvasY;
		}
		// 灰度处理
		bitmap = BitmapTool.convertGrayToBlack(bitmap, 1);
		float rate = 1;
		int bitmapW = bitmap.getWidth();
		int bitmapH = bitmap.getHeight();

		// A missing width or height comes back as 0, which falls back to the bitmap's own size.
		int specW = getDoubleValue(json, KEY_WIDTH, -1);
		int specH = getDoubleValue(json, KEY_HEIGHT, -1);
		bitmapW = specW <= 0 ? bitmapW : specW;
		bitmapH = specH <= 0 ? bitmapH : specH;

		int w = bitmapW;
		// An image wider than the available space is drawn at half that space; for example, showW
		// 472 and width 600 give w 236 and rate about 2.54.
		if (bitmapW > 0 && bitmapW > showW) {
			// 如果图太宽就缩小到可用宽度的一半
			w = showW / 2;
			rate = ((bitmapW * 1.0f) / w);
		}
		int showH = bitmapH;
		// 如果图太高或已缩放，则按比率由原图高度算显示高度
		if (bitmapH > 1000 || rate != 1) {
			showH = (int) (bitmap.getHeight() / rate);
		}

		// Center splits the free width evenly; right alignment also keeps one baseUnit from the
		// right edge.
		if (align == ALIGN_CENTER) {
			startX = startX + (showW - w) / 2;
		} else if (align == ALIGN_RIGHT) {
			startX = startX + showW - w - baseUnit;
		}

		// 按位图的大小，裁出一个要显示的区域
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// 此区域显示为所需的图区域
		Rect dst = new Rect(startX, canvasY, startX + w, canvasY + showH);
		// The whole bitmap is stretched into dst, which is w by showH pixels.
		canvas.drawBitmap(bitmap, src, dst, paint);

		canvasY = canvasY + showH;
		return canvasY;
	}

	/**
	 * Draws a barcode or QR code, sized by width and height in units (0 when missing), from the
	 * bitmap Utils.genBar returns; a null result draws nothing and leaves the position unchanged.
	 */
	static int drawBar(Canvas canvas, Paint paint, JSONObject json, int printW, int canvasY, int marginLeft) {
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setTypeface(Typeface.DEFAULT);

		String value = json.optString(KEY_VALUE);
		Bitmap bitmap = null;
		int startX = getDoubleValue(json, KEY_X, 0);
		int startY = getDoubleValue(json, KEY_Y, 0);
		if (startY > 0) {
			canvasY = startY;
		}
		int barW = getDoubleValue(json, KEY_WIDTH, 0);
		int barH = getDoubleValue(json, KEY_HEIGHT, 0);
		if (marginLeft > 0) {
			startX = startX + marginLeft;
		}
		int align = json.optInt(KEY_ALIGN);
		if (align > 2 || align < 0) {
			align = ALIGN_LEFT;
		}

		int showW = printW - startX;

		String type = json.optString(KEY_TYPE);
		String format = json.optString(KEY_FORMAT);
		if (TextUtils.equals(type, "QR_CODE")) {
			format = "QR_CODE";
		}
		int level = json.optInt(KEY_LEVEL);

		// 根据对齐规则确定绘制位置X
		if (align == ALIGN_CENTER) {
			// Alignment uses the requested barW; for example, showW 472 and barW 200 move a
			// centred code 136 pixels right.
			startX = startX + (showW - barW) / 2;
		} else if (align == ALIGN_RIGHT) {
			startX = startX + showW - barW - baseUnit;
		}
		bitmap = Utils.genBar(format, value, level, barW, barH);
		if (bitmap == null) {
			return canvasY;
		}

		// 按位图的大小，裁出一个要显示的区域
		Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// 此区域显示为所需的图区域
		Rect dst = new Rect(startX, canvasY, startX + barW, canvasY + barH);
		canvas.drawBitmap(bitmap, src, dst, paint);

		// The position advances by the requested height, whatever size the generated bitmap has.
		canvasY = canvasY + barH;
		return canvasY;
	}

	/**
	 * Wraps text with measureLineText and draws each line on the shared paint with its baseline at
	 * y + lineH, then returns the bottom of the last line; text size is in raw pixels and is not
	 * scaled by baseUnit.
	 */
	static int drawTextOld(Canvas canvas, Paint paint, JSONObject json, int printW, int canvasY, int marginLeft) {
		String text = json.optString(KEY_VALUE);
		int size = json.optInt(KEY_SIZE, 24);
		int startX = getDoubleValue(json, KEY_X, 0);
		int startY = getDoubleValue(json, KEY_Y, 0);
		if (startY > 0) {
			canvasY = startY;
		}

		if (marginLeft > 0) {
			startX = startX + marginLeft;
		}
		int align = json.optInt(KEY_ALIGN, 0);
		boolean bold = json.optBoolean(KEY_BOLD, false);

		paint.setAntiAlias(true);// 抗锯齿
		paint.setColor(Color.BLACK);// 设置颜色
		paint.setTextSize(size);// 设置大小
		paint.setTextAlign(Align.LEFT);// 设置位置
		paint.setStyle(Style.FILL);
		paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

		// Non-empty text always yields at least one line, because measureLineText emits a line at
		// the last character, so reading the last element is safe here.
		if (text.length() > 0) {
			// 支持了自动折行，但存在字与字之间的间隔过大问题
			List<TextInfo> textInfos = measureLineText(text, align, printW - startX, startX, canvasY, paint,
					textLineSpace);
			for (TextInfo textInfo : textInfos) {
				canvas.drawText(textInfo.text, textInfo.x, textInfo.y + textInfo.lineH, paint);
			}
			TextInfo textInfo = textInfos.get(textInfos.size() - 1);
			canvasY = textInfo.y + textInfo.lineH;
		}
		return canvasY;
	}

	/**
	 * Wraps text with StaticLayout across the width from startX to printW on a fresh TextPaint, so
	 * the shared paint is left untouched; size is in raw pixels, and the position advances by the
	 * layout height.
	 */
	static int drawText(Canvas canvas, Paint paint, JSONObject json, int printW, int canvasY, int marginLeft) {
		String text = json.optString(KEY_VALUE);
		int size = json.optInt(KEY_SIZE, 24);
		int startX = getDoubleValue(json, KEY_X, 0);
		int startY = getDoubleValue(json, KEY_Y, 0);
		if (startY > 0) {
			canvasY = startY;
		}

		if (marginLeft > 0) {
			startX = startX + marginLeft;
		}
		int align = json.optInt(KEY_ALIGN, 0);
		boolean bold = json.optBoolean(KEY_BOLD, false);

		TextPaint p = new TextPaint();
		p.setAntiAlias(true);// 抗锯齿
		p.setColor(Color.BLACK);// 设置颜色
		p.setTextAlign(Align.LEFT);// 设置位置
		p.setTextSize(size);// 设置大小
		p.setStyle(Style.FILL);
		p.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

		// Empty text draws nothing; only the "y" override and the item margins move the position.
		if (text.length() > 0) {
			StaticLayout sl = null;
			switch (align) {
			case ALIGN_LEFT:
				sl = new StaticLayout(text, 0, text.length(), p, printW - startX, Alignment.ALIGN_NORMAL, 1f, 0f,
						false);
				break;
			case ALIGN_RIGHT:
				sl = new StaticLayout(text, 0, text.length(), p, printW - startX, Alignment.ALIGN_OPPOSITE, 1f, 0f,
						false);
				break;
			case ALIGN_CENTER:
				sl = new StaticLayout(text, 0, text.length(), p, printW - startX, Alignment.ALIGN_CENTER, 1f, 0f, false);
				break;
			default:
				sl = new StaticLayout(text, 0, text.length(), p, printW - startX, Alignment.ALIGN_NORMAL, 1f, 0f,
						false);
				break;
			}

			canvas.save();
			canvas.translate(startX, canvasY);
			sl.draw(canvas);
			canvas.restore();

			canvasY = canvasY + sl.getHeight();
		}
		return canvasY;
	}

	/**
	 * 自动折行算法，比较低效，因为挨个字测量的。 但在数据量小的情况下还是可以接受的
	 */
	static List<TextInfo> measureLineText(String text, int align, int w, int startX, int startY, Paint p,
			int textLineSpace) {
		// Greedy wrapping one character at a time: each character's advance is added to the
		// running total, and once the total exceeds w the collected characters become a line and
		// that character starts the next one. With w 100 and 30-pixel characters, the fourth
		// character makes 120, so a 3-character line is emitted and the next line begins at 30. If
		// the first character alone exceeds w, an empty first line is emitted.
		if (align > 2 || align < 0) {
			align = ALIGN_LEFT;
		}

		Rect textR;
		textR = new Rect();
		float lineWidth = 0;
		StringBuilder sb = new StringBuilder();
		List<TextInfo> rlt = new ArrayList<>();
		int lineStartX = startX;
		int maxCharH = 0;
		for (int i = 0; i < text.length(); i++) {
			String c = String.valueOf(text.charAt(i));
			float measureText = p.measureText(c);

			p.getTextBounds(c, 0, c.length(), textR);
			// maxCharH only grows, so each line's textH covers the tallest glyph seen up to that
			// point plus the line spacing.
			maxCharH = Math.max(maxCharH, textR.height());

			lineWidth = lineWidth + measureText;

			// 要换行
			if (lineWidth > w) {
				TextInfo textInfo = new TextInfo();
				textInfo.text = sb.toString();
				textInfo.x = lineStartX;
				textInfo.textH = maxCharH + textLineSpace;
				rlt.add(textInfo);

				sb = new StringBuilder();
				sb.append(c);
				lineWidth = measureText;

			} else {
				sb.append(c);
			}

			if (i == text.length() - 1) {
				TextInfo textInfo = new TextInfo();
				textInfo.text = sb.toString();
				textInfo.textH = maxCharH + textLineSpace;
				switch (align) {
				case ALIGN_LEFT:
					textInfo.x = lineStartX;
					break;
				case ALIGN_RIGHT:
					// Only the last line is aligned; earlier lines start at lineStartX. With w
					// 100, a line width of 60 and startX 0, right gives x 32 (one baseUnit inset)
					// and center gives 20.
					textInfo.x = (int) (lineStartX + (w - lineWidth) - baseUnit);
					break;
				case ALIGN_CENTER:
					textInfo.x = (int) (lineStartX + (w - lineWidth) / 2f);
					break;
				default:
					break;
				}
				rlt.add(textInfo);
			}
		}

		// Line i is placed at startY + i * its own textH, and lineH copies textH for the callers'
		// baseline offset.
		for (int i = 0; i < rlt.size(); i++) {
			rlt.get(i).y = startY + i * rlt.get(i).textH;
			rlt.get(i).lineH = rlt.get(i).textH;
		}

		return rlt;
	}

}
