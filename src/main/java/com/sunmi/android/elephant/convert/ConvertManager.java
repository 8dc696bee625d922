/*
 * Turns a JSON layout schema into a tree of Android views, renders views into bitmaps, JPEG files
 * or byte arrays, turns PDF pages into PNG files, and clears the generated files. parseSchema
 * reads the JSON as a list of maps, and createChild sends each entry by its "tag" value to the
 * container, table, text or dividing builder; the container and table builders call createChild
 * again for nested children. Every builder scales distances through matchDistance and text sizes
 * through matchSize, using the laser flag that parseSchema passes down. A caller then hands the
 * resulting root to drawView, drawVirtualView or createBitmap, which lay it out off screen before
 * drawing. Output files live in the app's external files directory under name prefixes that
 * deleteFile later matches.
 */
package com.sunmi.android.elephant.convert;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.milelio.layout.MaxUIDensityHelper;
import com.whl.quickjs.wrapper.QuickJSException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConvertManager {
    /**
     * Upper bound in bytes (200 MiB, 209,715,200) on a rendered bitmap; createBitmap downsamples
     * anything larger.
     */
    private final int BITMAP_SIZE = 200 * 1024 * 1024;
    /**
     * Starts true and is cleared by the first deleteFile call, so the cleanup runs at most once
     * per instance.
     */
    private boolean isInit = true;
    /**
     * Only stored and returned by the accessors below; none of the parsing or rendering methods in
     * this class read it.
     */
    private boolean debugFlag = false;
    /**
     * Shared instance created lazily by getInstance; the public constructor still allows separate
     * instances, each with its own flags.
     */
    private static ConvertManager INSTANCE;
    /**
     * Print resolution that schema distances are expressed in when rendering for laser output; see
     * matchDistance.
     */
    private static final int A4_DPI = 300;

    public ConvertManager() { }

    /**
     * Double-checked lazy creation: the outer check skips locking once the instance exists, and
     * the inner check stops two threads that both saw null from each creating one.
     */
    public static ConvertManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ConvertManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ConvertManager();
                }
            }
        }
        return INSTANCE;
    }

    // Converts a distance given at print dpi to screen pixels when rendering for laser output.
    private int matchDistance(int size, boolean isLaser) {
        // Zero and negative values pass through unchanged, so -1 and -2 in a schema keep their
        // LayoutParams meanings, MATCH_PARENT and WRAP_CONTENT.
        if (size <= 0) {
            return size;
        }
        if (isLaser) {
            // Example: on a 400 dpi screen d is 300/400 = 0.75, so a laser distance of 150 becomes
            // 150 / 0.75 = 200 pixels, truncated toward zero. Non-laser distances are returned as
            // given.
            float d = (float) A4_DPI / (float) ScreenUtils.getScreenDensityDpi();
            return (int) ((float) size / d);
        }
        return size;
    }

    /**
     * Converts a schema text size for setTextSize. Laser output keeps the value; other output
     * divides it by the ratio of screen width in pixels to the base width from MaxUIDensityHelper.
     * Example: a 1080 px screen with a base width of 360 gives a ratio of 3, so size 20 becomes 6.
     */
    private int matchSize(int size, boolean isLaser) {
        if (isLaser) {
            return size;
        }
        float baseWidth = MaxUIDensityHelper.getBaseWidth(0);
        int screenW = Utils.getApp().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        float integerValue = (float) screenW / baseWidth;
        return (int) ((float) size / integerValue);
    }

    public boolean isDebugFlag() {
        return this.debugFlag;
    }

    public void setDebugFlag(boolean debugFlag) {
        this.debugFlag = debugFlag;
    }

    /**
     * Removes generated files from the app's external files directory on a pooled background
     * thread; the call returns at once and the deletion finishes later.
     */
    public void deleteFile() {
        // isInit is cleared before the task is queued, so later calls return at once even while
        // the first deletion is still running.
        if (!this.isInit) {
            return;
        }
        this.isInit = false;
        ThreadUtils.getCachedPool().execute(() -> {
            File file = new File(Utils.getApp().getExternalFilesDir(null).getPath());
            if ((file.exists() || file.isDirectory()) && file.listFiles() != null) {
                File[] fileArray = file.listFiles();
                if (fileArray == null) {
                    return;
                }
                for(File child : fileArray) {
                    // Only entries whose names start with one of the prefixes used for generated
                    // output are deleted; every other file in the directory is left alone.
                    if (child != null && child.exists() && (child.getName().startsWith("laser_") || child.getName().startsWith("png_") || child.getName().startsWith("jpg_") || child.getName().startsWith("jpeg_") || child.getName().startsWith("pdf_") || child.getName().startsWith("online_") || child.getName().startsWith("icon_"))) {
                        child.delete();
                    }
                }

            }
        });
    }

    /**
     * Renders the view and saves it as a JPEG at quality 100 in the external files directory.
     * Returns only the file name, not the full path, or an empty string if writing fails.
     */
    public String drawView(View view) {
        Bitmap bitmap = this.createBitmap(view);
        // The laser_ prefix is what deleteFile matches to remove these files later.
        String fileName = "laser_" + System.currentTimeMillis() + ".jpeg";

        try {
            File file = new File(Utils.getApp().getExternalFilesDir(null).getPath() + File.separator + fileName);
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on both success and failure; the bitmap is recycled here, so the caller gets
            // only the file name.
            view.destroyDrawingCache();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return fileName;
    }

    /**
     * Renders the view as drawView does, but returns the bitmap's bytes from the tools Utils
     * helper instead of writing a file.
     */
    public byte[] drawVirtualView(View view) {
        Bitmap bitmap = this.createBitmap(view);
        byte[] data = com.sunmi.android.elephant.convert.tools.Utils.getStreamByBitmap(bitmap);
        view.destroyDrawingCache();
        return data;
    }

    /**
     * Lays the view out off screen and draws it into a new ARGB_8888 bitmap on a white background,
     * so the view needs no window or parent.
     */
    public Bitmap createBitmap(View view) {
        // A provisional layout at 5000 by 5000 gives the view tree a size before it is measured.
        view.layout(0, 0, 5000, 5000);
        // AT_MOST 5000 caps each side at 5000 pixels while letting wrap-content views shrink to
        // their content. The next layout fixes the view at its measured size, and the width and
        // height below are read from that layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        // 1048576 is DRAWING_CACHE_QUALITY_HIGH, and the -1 on the next line is opaque white as an
        // ARGB int.
        view.setDrawingCacheQuality(1048576);
        view.setDrawingCacheBackgroundColor(-1);
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Adds anti-aliasing and bitmap filtering to every paint used while drawing, and clears no
        // flags.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Filling with white first makes transparent regions come out white rather than black once
        // the bitmap is saved as JPEG.
        canvas.drawColor(Color.WHITE);
        view.layout(0, 0, width, height);
        view.draw(canvas);
        // Only a bitmap above BITMAP_SIZE bytes is replaced by ImageUtils' sample-size compressed
        // copy; ARGB_8888 uses 4 bytes per pixel.
        if (bitmap.getByteCount() > this.BITMAP_SIZE) {
            bitmap = ImageUtils.compressBySampleSize(bitmap, this.BITMAP_SIZE);
        }
        return bitmap;
    }

    /**
     * Parses a JSON array of element objects and stacks the elements vertically in a white
     * wrap-content root. Returns null after calling onFail when the string is empty or the JSON
     * parses to a null or empty list. An error in a child entry calls onFail and then throws
     * QuickJSException out of this method.
     */
    public LinearLayout parseSchema(String schema, boolean isLaser, SchemaCallBack callBack) {
        if (StringUtils.isEmpty(schema)) {
            callBack.onFail("schema can not be null");
            return null;
        }
        // Gson reads untyped JSON objects as maps and all JSON numbers as Double, which is why the
        // builders cast every numeric field to Double.
        List<Object> children = GsonUtils.fromJson(schema, new TypeToken<List<Object>>() {
        }.getType());
        if (children != null && children.size() != 0) {
            LinearLayout parentLayout = new LinearLayout(Utils.getApp().getApplicationContext());
            parentLayout.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
            parentLayout.setBackgroundColor(ColorUtils.string2Int("#FFFFFF"));
            parentLayout.setOrientation(LinearLayout.VERTICAL);

            for(Object entry : children) {
                // createChild throws on a null entry or an empty tag, so one bad element aborts
                // the whole parse.
                parentLayout.addView(createChild(entry, isLaser, callBack));
            }

            return parentLayout;
        } else {
            callBack.onFail("schema format is wrong");
            return null;
        }
    }

    /**
     * Renders every page of the PDF at filePath into a PNG in the external files directory and
     * returns the generated file names in page order.
     */
    public List<String> pdf2Image(String filePath) {
        File file = new File(filePath);
        List<String> bitmapPathList = new ArrayList<>();
        // A missing file yields an empty list, and nothing is deleted.
        if (!file.exists()) {
            return bitmapPathList;
        } else {
            try {
                ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                PdfRenderer pdfRenderer = new PdfRenderer(parcelFileDescriptor);
                int pageSize = pdfRenderer.getPageCount();
                for(int i = 0; i < pageSize; i++) {
                    PdfRenderer.Page page = pdfRenderer.openPage(i);
                    // Page sizes are in points (1/72 inch), so doubling them renders at 144 pixels
                    // per inch; an A4 page of 595 by 842 points gives a 1190 by 1684 bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                    String bitmapName = "pdf_" + System.currentTimeMillis() + ".png";
                    File bitmapFile = new File(Utils.getApp().getExternalFilesDir(null).getPath() + File.separator + bitmapName);
                    FileOutputStream fileOutputStream = new FileOutputStream(bitmapFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    bitmapPathList.add(bitmapName);
                    // PdfRenderer allows only one open page at a time, so each page is closed
                    // before the next openPage call.
                    page.close();
                    fileOutputStream.close();
                    bitmap.recycle();
                }
                pdfRenderer.close();
                parcelFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Once the file exists, the source PDF is deleted whether rendering succeeded or
                // not.
                FileUtils.delete(filePath);
            }
            return bitmapPathList;
        }
    }

    /**
     * Builds a "container" element as a LinearLayout whose children come from createChild, so
     * containers and tables can nest to any depth. Orientation defaults to vertical; a direction
     * value goes to setOrientation as is, where 0 is horizontal and 1 is vertical.
     */
    private LinearLayout createLayout(Map<String, Object> tag, boolean formatPaper, SchemaCallBack callBack) {
        Double direction = (Double) tag.get("direction");
        Double marginLeft = (Double) tag.get("marginLeft");
        Double marginRight = (Double) tag.get("marginRight");
        Double marginTop = (Double) tag.get("marginTop");
        Double marginBottom = (Double) tag.get("marginBottom");
        String background = (String) tag.get("background");
        Double weight = (Double) tag.get("weight");
        Double width = (Double) tag.get("width");
        Double height = (Double) tag.get("height");
        List<Object> children = (List<Object>) tag.get("children");
        LinearLayout layout = new LinearLayout(Utils.getApp().getApplicationContext());
        // Both sides default to WRAP_CONTENT (-2). This params object stays attached to the view,
        // so the assignments below still reach it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        layout.setLayoutParams(params);
        if (direction != null) {
            layout.setOrientation(direction.intValue());
        } else {
            layout.setOrientation(LinearLayout.VERTICAL);
        }

        // Margins are applied only when positive; zero or negative schema margins leave the
        // default of 0.
        if (marginLeft != null && marginLeft > 0.0F) {
            params.leftMargin = matchDistance(marginLeft.intValue(), formatPaper);
        }

        if (marginRight != null && marginRight > 0.0F) {
            params.rightMargin = matchDistance(marginRight.intValue(), formatPaper);
        }

        if (marginTop != null && marginTop > 0.0F) {
            params.topMargin = matchDistance(marginTop.intValue(), formatPaper);
        }

        if (marginBottom != null && marginBottom > 0.0F) {
            params.bottomMargin = matchDistance(marginBottom.intValue(), formatPaper);
        }

        // A missing or empty background falls back to white, as it does in the text and dividing
        // builders.
        if (!StringUtils.isEmpty(background)) {
            layout.setBackgroundColor(ColorUtils.string2Int(background));
        } else {
            layout.setBackgroundColor(ColorUtils.string2Int("#FFFFFF"));
        }

        if (weight != null) {
            // Weight is truncated to an int, so 0.5 becomes 0 and has no effect.
            params.weight = weight.intValue();
        }

        if (width != null) {
            // Width and height skip the positive check, so -1 and -2 come through matchDistance
            // unchanged as MATCH_PARENT and WRAP_CONTENT.
            params.width = matchDistance(width.intValue(), formatPaper);
        }

        if (height != null) {
            params.height = matchDistance(height.intValue(), formatPaper);
        }

        if (children != null) {
            for(Object entry : children) {
                layout.addView(createChild(entry, formatPaper, callBack));
            }
        }

        return layout;
    }

    /**
     * Builds a "text" element as a TextView. Defaults: white background, black text, centered, and
     * size 20 before matchSize.
     */
    private TextView createText(Map<String, Object> tag, boolean formatPaper) {
        String content = (String) tag.get("content");
        Double size = (Double) tag.get("size");
        String color = (String) tag.get("color");
        Double align = (Double) tag.get("align");
        Double marginLeft = (Double) tag.get("marginLeft");
        Double marginRight = (Double) tag.get("marginRight");
        Double marginTop = (Double) tag.get("marginTop");
        Double marginBottom = (Double) tag.get("marginBottom");
        Double width = (Double) tag.get("width");
        Double height = (Double) tag.get("height");
        Boolean bold = (Boolean) tag.get("bold");
        String background = (String) tag.get("background");
        Double weight = (Double) tag.get("weight");
        TextView textView = new TextView(Utils.getApp().getApplicationContext());
        // Width wraps the text while height is MATCH_PARENT (-1), so the text fills its parent's
        // height unless a height is given.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -1);
        textView.setLayoutParams(params);
        if (marginLeft != null && marginLeft > 0.0F) {
            params.leftMargin = matchDistance(marginLeft.intValue(), formatPaper);
        }

        if (marginRight != null && marginRight > 0.0F) {
            params.rightMargin = matchDistance(marginRight.intValue(), formatPaper);
        }

        if (marginTop != null && marginTop > 0.0F) {
            params.topMargin = matchDistance(marginTop.intValue(), formatPaper);
        }

        if (marginBottom != null && marginBottom > 0.0F) {
            params.bottomMargin = matchDistance(marginBottom.intValue(), formatPaper);
        }

        if (bold != null && bold) {
            // Style 1 is Typeface.BOLD.
            textView.setTypeface(Typeface.defaultFromStyle(1));
        }

        if (!StringUtils.isEmpty(background)) {
            textView.setBackgroundColor(ColorUtils.string2Int(background));
        } else {
            textView.setBackgroundColor(ColorUtils.string2Int("#FFFFFF"));
        }

        if (weight != null) {
            params.weight = weight.intValue();
        }

        if (!StringUtils.isEmpty(content)) {
            textView.setText(content);
        }

        if (size != null && size > 0.0F) {
            // The size is truncated to an int before scaling, so 12.7 is treated as 12.
            textView.setTextSize(this.matchSize((int) size.floatValue(), formatPaper));
        } else {
            textView.setTextSize(this.matchSize(20, formatPaper));
        }

        if (!StringUtils.isEmpty(color)) {
            textView.setTextColor(ColorUtils.string2Int(color));
        } else {
            textView.setTextColor(ColorUtils.string2Int("#000000"));
        }

        if (align != null) {
            // 0 aligns to the start, 1 centers and 2 aligns to the end, each centered vertically
            // (8388627 is START|CENTER_VERTICAL, 17 is CENTER, 8388629 is END|CENTER_VERTICAL).
            // Any other value leaves the TextView's default gravity, while a missing align centers
            // the text.
            switch (align.intValue()) {
                case 0:
                    textView.setGravity(8388627);
                    break;
                case 1:
                    textView.setGravity(17);
                    break;
                case 2:
                    textView.setGravity(8388629);
            }
        } else {
            textView.setGravity(17);
        }

        if (width != null) {
            params.width = matchDistance(width.intValue(), formatPaper);
        }

        if (height != null) {
            params.height = matchDistance(height.intValue(), formatPaper);
        }

        return textView;
    }

    /**
     * Builds a "table" element as a GridLayout filled row by row from its children, with optional
     * row and column weights written as colon-separated lists such as "1:2:1".
     */
    private GridLayout createTable(Map<String, Object> tag, boolean formatPaper, SchemaCallBack callBack) {
        Double row = (Double) tag.get("row");
        Double column = (Double) tag.get("column");
        String rowWeight = (String) tag.get("rowWeight");
        String columWeight = (String) tag.get("columnWeight");
        Double width = (Double) tag.get("width");
        Double height = (Double) tag.get("height");
        Double marginLeft = (Double) tag.get("marginLeft");
        Double marginRight = (Double) tag.get("marginRight");
        Double marginTop = (Double) tag.get("marginTop");
        Double marginBottom = (Double) tag.get("marginBottom");
        Double weight = (Double) tag.get("weight");
        List<Object> children = (List<Object>) tag.get("children");
        GridLayout view = new GridLayout(Utils.getApp().getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        view.setLayoutParams(params);
        // Tables always get a white background; no background field is read here.
        view.setBackgroundColor(ColorUtils.string2Int("#FFFFFF"));
        view.setOrientation(GridLayout.HORIZONTAL);
        // A row or column count of zero or less is not applied to the grid.
        if (row != null && row > 0.0F) {
            view.setRowCount(row.intValue());
        }

        if (column != null && column > 0.0F) {
            view.setColumnCount(column.intValue());
        }

        if (height != null) {
            params.height = matchDistance(height.intValue(), formatPaper);
        }

        if (marginLeft != null && marginLeft > 0.0F) {
            params.leftMargin = matchDistance(marginLeft.intValue(), formatPaper);
        }

        if (marginRight != null && marginRight > 0.0F) {
            params.rightMargin = matchDistance(marginRight.intValue(), formatPaper);
        }

        if (marginTop != null && marginTop > 0.0F) {
            params.topMargin = matchDistance(marginTop.intValue(), formatPaper);
        }

        if (marginBottom != null && marginBottom > 0.0F) {
            params.bottomMargin = matchDistance(marginBottom.intValue(), formatPaper);
        }

        if (weight != null) {
            params.weight = weight.intValue();
        }

        if (width != null) {
            params.width = matchDistance(width.intValue(), formatPaper);
        }

        // row and column are unboxed here, so a table entry must carry both.
        float[] rowWeightItem = new float[row.intValue()];
        float[] columnWeightItem = new float[column.intValue()];
        String[] rowWeightArray = null;
        String[] columnWeightArray = null;
        float rowWeightTotal = 0;
        float columnWeightTotal = 0;
        if (!StringUtils.isEmpty(rowWeight)) {
            // Spaces are removed from each value before parsing, so "1 : 2" reads as 1 and 2. A
            // count that differs from row calls onFail and then throws.
            rowWeightArray = rowWeight.split(":");
            if (rowWeightArray.length != row.intValue()) {
                callBack.onFail("row and rowWeight's length can not match");
                throw new QuickJSException("row and rowWeight's length can not match");
            }

            for(int i = 0; i < rowWeightArray.length; ++i) {
                float value = Float.parseFloat(rowWeightArray[i].replace(" ", ""));
                rowWeightTotal += value;
                rowWeightItem[i] = value;
            }
        } else {
            // Without rowWeight every row weighs 1, so the total equals the row count.
            for(int i = 0; i < row.intValue(); ++i) {
                ++rowWeightTotal;
                rowWeightItem[i] = 1.0F;
            }
        }

        if (!StringUtils.isEmpty(columWeight)) {
            columnWeightArray = columWeight.split(":");
            if (columnWeightArray.length != column.intValue()) {
                callBack.onFail("column and columWeight's length can not match");
                throw new QuickJSException("column and columWeight's length can not match");
            }

            for(int i = 0; i < columnWeightArray.length; ++i) {
                float value = Float.parseFloat(columnWeightArray[i].replace(" ", ""));
                columnWeightTotal += value;
                columnWeightItem[i] = value;
            }
        } else {
            for(int i = 0; i < column.intValue(); ++i) {
                ++columnWeightTotal;
                columnWeightItem[i] = 1.0F;
            }
        }

        if (children != null) {
            // Children are placed row-major: with 3 columns, child 4 goes to row 1, column 1.
            for(int i = 0; i < children.size(); ++i) {
                int r = i / column.intValue();
                int c = i % column.intValue();
                GridLayout.LayoutParams item = new GridLayout.LayoutParams();
                // Weighted grid specs are set only when the matching weight string was given;
                // otherwise GridLayout places the item in the next free cell.
                if (rowWeightArray != null) {
                    item.rowSpec = GridLayout.spec(r, rowWeightItem[r]);
                }

                if (columnWeightArray != null) {
                    item.columnSpec = GridLayout.spec(c, columnWeightItem[c]);
                }

                View itemView = this.createChild(children.get(i), formatPaper, callBack);
                // With a positive table width, each cell takes its column's share of it: width 600
                // with weights 1:2:1 gives column 1 a width of 2/4 * 600 = 300. Without
                // columnWeight every column weighs 1 and the shares are equal.
                if (params.width > 0) {
                    item.width = (int) (columnWeightItem[c] / columnWeightTotal * (float) params.width);
                }

                // Unlike width, cell height is split only when rowWeight was given; otherwise
                // cells keep their default height.
                if (params.height > 0 && rowWeightArray != null) {
                    item.height = (int) (rowWeightItem[r] / rowWeightTotal * (float) params.height);
                }

                view.addView(itemView, item);
            }

        }
        return view;
    }

    /**
     * Builds a "dividing" element: a plain View that shows only its background color, white by
     * default, at the given size and margins.
     */
    public View createView(Map<String, Object> tag, boolean formatPaper) {
        Double width = (Double) tag.get("width");
        Double height = (Double) tag.get("height");
        Double marginLeft = (Double) tag.get("marginLeft");
        Double marginRight = (Double) tag.get("marginRight");
        Double marginTop = (Double) tag.get("marginTop");
        Double marginBottom = (Double) tag.get("marginBottom");
        Double weight = (Double) tag.get("weight");
        String background = (String) tag.get("background");
        View view = new View(Utils.getApp().getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        view.setLayoutParams(params);

        if (marginLeft != null && marginLeft > 0.0F) {
            params.leftMargin = matchDistance(marginLeft.intValue(), formatPaper);
        }

        if (marginRight != null && marginRight > 0.0F) {
            params.rightMargin = matchDistance(marginRight.intValue(), formatPaper);
        }

        if (marginTop != null && marginTop > 0.0F) {
            params.topMargin = matchDistance(marginTop.intValue(), formatPaper);
        }

        if (marginBottom != null && marginBottom > 0.0F) {
            params.bottomMargin = matchDistance(marginBottom.intValue(), formatPaper);
        }

        if (width != null) {
            params.width = matchDistance(width.intValue(), formatPaper);
        }

        if (height != null) {
            params.height = matchDistance(height.intValue(), formatPaper);
        }

        if (weight != null) {
            params.weight = weight.intValue();
        }

        if (!StringUtils.isEmpty(background)) {
            view.setBackgroundColor(ColorUtils.string2Int(background));
        } else {
            view.setBackgroundColor(ColorUtils.string2Int("#FFFFFF"));
        }

        return view;
    }

    /**
     * Sends one schema entry, by its "tag" value, to the matching builder.
     */
    private View createChild(Object entry, boolean isLaser, SchemaCallBack callBack) {
        // A null entry or an empty tag is reported through onFail and then thrown as
        // QuickJSException. The method declares no throws clause, so the exception is unchecked
        // and passes up through parseSchema.
        if (entry == null) {
            callBack.onFail("convert child schema is null");
            throw new QuickJSException("convert child schema is null");
        } else {
            // The entry must be a map, as Gson produces for a JSON object; any other JSON value
            // fails this cast.
            Map<String, Object> tag = (Map<String, Object>) entry;
            String type = (String) tag.get("tag");
            if (StringUtils.isEmpty(type)) {
                callBack.onFail("convert child tag is null");
                throw new QuickJSException("convert child tag is null");
            } else {
                switch (type) {
                    case "container" -> {
                        return this.createLayout(tag, isLaser, callBack);
                    }
                    case "table" -> {
                        return this.createTable(tag, isLaser, callBack);
                    }
                    case "text" -> {
                        return this.createText(tag, isLaser);
                    }
                    case "dividing" -> {
                        return this.createView(tag, isLaser);
                    }
                }

                // Unknown tags render as an empty view.
                return new View(Utils.getApp().getApplicationContext());
            }
        }
    }

}
