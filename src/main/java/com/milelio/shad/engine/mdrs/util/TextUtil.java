/*
 * Converts identifiers between snake_case and camel case by working on the bytes of each segment,
 * so the case changes are correct only for ASCII letters.
 */
package com.milelio.shad.engine.mdrs.util;

import java.nio.charset.StandardCharsets;

public class TextUtil {

    /**
     * "user_name_id" becomes "userNameId": the first segment is lowercased, and each later one is
     * lowercased and then has 32 subtracted from its first byte to make it uppercase. An empty
     * segment, as produced by "a__b", makes chars[0] throw ArrayIndexOutOfBoundsException.
     */
    public static String toCamel(String str) {
        String[] strs = str.split("_");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strs.length; i++) {
            if(i>0) {
                byte[] chars = strs[i].toLowerCase().getBytes();
                chars[0] -= 32;
                sb.append(new String(chars));
            }else{
                sb.append(strs[i].toLowerCase());
            }
        }
        return sb.toString();
    }

    /**
     * Like toCamel but capitalises every segment, so "user_name" becomes "UserName"; a null input
     * returns null.
     */
    public static String toUpperCamel(String str) {
        if(str == null) {
            return null;
        }
        String[] strs = str.split("_");
        StringBuilder sb = new StringBuilder();
        for (String string : strs) {
            byte[] chars = string.toLowerCase().getBytes();
            chars[0] -= 32;
            sb.append(new String(chars));
        }
        return sb.toString();
    }

    /**
     * An underscore is inserted before each ASCII uppercase letter except at the first byte, so
     * "modelName" becomes "model_name" and "URL" becomes "u_r_l"; the bytes of multi-byte UTF-8
     * characters are negative and pass through unchanged.
     */
    public static String toSnack(String src){
        byte [] buf = new byte[src.getBytes(StandardCharsets.UTF_8).length*2];//定义缓冲区。如果每一个字符前面都有一个下划线，那么长度就是原来的两倍
        int i = 0; //定义游标
        int j = 0;
        for(byte b : src.getBytes(StandardCharsets.UTF_8)){  //遍历字符
            if(b <='Z' && b >='A'){ //判断:当前字符是否为大写。
                if(i>0) {
                    buf[j++] = (byte) '_';//如果是，那么在缓冲区对应位置增加一个下划线
                }
                b+=32;                //将当前大写字母转为小写字母
            }
            buf[j++] = b;             //将当前字符放入对应的缓冲区位置
            i++;                      //递增游标
        }
        return new String(buf,0,j); //根据缓冲区字符数组中的内容构造字符串并返回
    }

}
