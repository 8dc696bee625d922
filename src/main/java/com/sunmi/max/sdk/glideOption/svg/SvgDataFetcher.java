/*
 * Turns a string of SVG markup into a parsed SVG for Glide. loadData rewrites rgba(...) colours
 * and then rgb(...) colours into values from ViewUtils.formatRGBA2ARGB, parses the result, and
 * reports either the SVG or the parse error through the callback. All of this work runs on the
 * calling thread before loadData returns.
 */
package com.sunmi.max.sdk.glideOption.svg;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.milelio.common.utils.ViewUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SvgDataFetcher implements DataFetcher<SVG> {


    /**
     * Matches digits only, with no spaces: "rgba(255,0,0,1)" matches, but "rgba(255, 0, 0, 1)" or
     * a fractional alpha such as 0.5 does not and is left as it is.
     */
    private static final Pattern RGBA_PATTERN = Pattern.compile("rgba\\(\\d+,\\d+,\\d+,\\d+\\)");
    private static final Pattern RGB_PATTERN = Pattern.compile("rgb\\(\\d+,\\d+,\\d+\\)");
    /**
     * loadData overwrites this field with the rewritten markup, so a later call works on the
     * already converted text.
     */
    private String model;

    public SvgDataFetcher(String data) {
        this.model = data;
    }

    @Override
    public Class<SVG> getDataClass() {
        return SVG.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super SVG> callback) {
        try {
            // 将rgba()颜色替换为#开头的颜色值
            Matcher rgbaMatcher = RGBA_PATTERN.matcher(model);
            StringBuffer rgbaBuffer = new StringBuffer();
            while(rgbaMatcher.find()){
                String rgba = rgbaMatcher.group();
                String color = ViewUtils.formatRGBA2ARGB(rgba);
                // Drops the first three characters of the converted value and adds "#" in front;
                // the converted value needs at least three characters, or substring throws.
                color = "#" + color.substring(3);
                // quoteReplacement keeps any "$" or "\" in the colour literal, so neither is read
                // as a group reference.
                rgbaMatcher.appendReplacement(rgbaBuffer, Matcher.quoteReplacement(color));
            }
            // Copies the text after the last match; without it the markup would be cut off at that
            // point.
            rgbaMatcher.appendTail(rgbaBuffer);
            model = rgbaBuffer.toString();

            // 将rgb()颜色替换为转换后的颜色值
            Matcher rgbMatcher = RGB_PATTERN.matcher(model);
            StringBuffer rgbBuffer = new StringBuffer();
            while(rgbMatcher.find()){
                String rgb = rgbMatcher.group();
                // Unlike the rgba pass, the converted value is used whole, with no "#" added here.
                String color = ViewUtils.formatRGBA2ARGB(rgb);
                rgbMatcher.appendReplacement(rgbBuffer, Matcher.quoteReplacement(color));
            }
            rgbMatcher.appendTail(rgbBuffer);
            model = rgbBuffer.toString();

            // On SVGParseException the callback reports the load as failed.
            SVG svg = SVG.getFromString(model);
            callback.onDataReady(svg);
        } catch (SVGParseException e) {
            callback.onLoadFailed(e);
        }
    }

    /**
     * Nothing to release or stop: loadData opens no stream and finishes before it returns.
     */
    @Override
    public void cleanup() {

    }

    @Override
    public void cancel() {

    }

}
