/*
 * Public-field data holder for positioned, styled text, whose lines list nests further TextInfo
 * entries of the same shape.
 */
package com.sunmi.android.elephant.convert.bean;

import java.util.List;

public class TextInfo {
    public int x;
    public int y;
    public int weight;
    public boolean bold;
    public int size;
    public int lineH;
    public int textH;
    public int align;
    public String text;
    public List<TextInfo> lines;
}
