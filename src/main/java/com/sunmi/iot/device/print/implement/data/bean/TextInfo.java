package com.sunmi.iot.device.print.implement.data.bean;

import java.util.List;

/**
 * Layout of a text block; lines holds the child blocks when the text spans several lines.
 */
public class TextInfo {
    public String text; //文本
    public int x; //起始X坐标
    public int y; //起始Y坐标
    public int textH; //文本高
    public int lineH; //行高
    public int size; //文本大小
    public int align; //文本对齐
    public int weight; //粗细
    public boolean bold; //是否加粗
    public List<TextInfo> lines; // 多行文本
}
