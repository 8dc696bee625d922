/*
 * Copies values between objects by reflection, and deep-copies serializable objects through an
 * in-memory Java serialization round trip. Each source method whose name contains "get" is paired
 * with the target method named "set" plus that name from its fourth character on. copyProperties
 * and copyPropertiesExclude copy every pair not excluded, while copyPropertiesInclude copies only
 * listed properties. All three use findMethodByName for the setter lookup and skip null values and
 * empty collections, so such values never overwrite what the target already holds.
 */
package com.milelio.shad.engine.mdrs.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ObjectCopyUtils {


    /**
     *
     * @param fromObject 导出对象
     * @param toObject  导入对象
     * @throws Exception
     */
    public static void copyProperties(Object fromObject, Object toObject) throws Exception{
        copyPropertiesExclude(fromObject,toObject,null);
    }
    /**
     * Writes the object to a byte array and reads it back, producing a new object graph that
     * shares no mutable state with the source. Any IOException, such as a nested field that is not
     * Serializable, or a ClassNotFoundException is printed and null is returned.
     */
    public static <T extends Serializable> T deepCopy(T obj) {
        ObjectOutputStream out = null;
        ObjectInputStream oi = null;
        ByteArrayInputStream bi = null;
        try {
            try (var bo = new ByteArrayOutputStream();) {
                out = new ObjectOutputStream(bo);
                out.writeObject(obj);
                out.flush();

                bi = new ByteArrayInputStream(bo.toByteArray());
                oi = new ObjectInputStream(bi);
                @SuppressWarnings("unchecked")
                T t = (T) oi.readObject();
                return t;
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (oi != null) {
                try {
                    oi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bi != null) {
                try {
                    bi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    /**
     *
     * @param fromObject 导出对象
     * @param toObject  导入对象
     * @param special    不复制元素
     * @throws Exception
     */
    public static void copyPropertiesExclude(Object fromObject,
                                             Object toObject, String[] special) throws Exception{
        // Stays null when special is null or empty, which disables the exclusion check so every
        // pair is copied.
        List<String> excludeList = null;

        if(special != null && special.length > 0){
            excludeList = Arrays.asList(special);
        }

        // 获得对象的所有方法
        Method[] fromMethods = fromObject.getClass().getDeclaredMethods();
        Method[] toMethods = toObject.getClass().getDeclaredMethods();

        Method fromMethod = null, toMethod = null;
        String fromMethodName = null;
        Object value = null;
        for (int i = 0; i < fromMethods.length; i++) {
            fromMethod = fromMethods[i];
            fromMethodName = fromMethod.getName();

            // This is a substring test, and the name is then cut after three characters wherever
            // "get" appears; "getUserName" gives "UserName" and looks up "setUserName".
            if(!fromMethodName.contains("get")){
                continue;
            }
            if(excludeList != null){
                // 如果方法被排除，则不进行对应的复制
                String excludeName = fromMethodName.substring(3);
                // A property is excluded when the list holds either its fully lowercased name or
                // its name with only the first letter lowered, so "getUserName" is skipped for
                // "username" or "userName".
                if(excludeList.contains(excludeName.toLowerCase())
                        || (!excludeName.isEmpty() && excludeList.contains(
                        excludeName.substring(0,1).toLowerCase()+excludeName.substring(1)))){
                    continue;
                }
            }

            // 获取导入对象的'set'方法
            toMethod = findMethodByName(toMethods, "set"
                    + fromMethodName.substring(3));
            // The setter is matched by name only, so with overloaded setters the first one in
            // declared order is used, and a parameter type that does not fit makes invoke throw
            // IllegalArgumentException.
            if (toMethod == null) {
                continue;
            }

            // 从导出对象'get'方法获取值，并把它赋值给导入对象
            // 对应的get方法没有值，不进行赋值操作
            value = fromMethod.invoke(fromObject);
            if (value == null) {
                continue;
            }
            // Empty collections are treated like null and are not copied, so the target keeps its
            // current value.
            if(value instanceof Collection<?>){
                if(((Collection<?>) value).size() <= 0){
                    continue;
                }
            }

            toMethod.invoke(toObject, new Object[] { value });
        }

    }

    /**
     *
     * @param fromObject 导出对象
     * @param toObject  导入对象
     * @param includ     需要复制的元素
     * @throws Exception
     */
    public static void copyPropertiesInclude(Object fromObject,
                                             Object toObject, String[] includ) throws Exception{
        List<String> includeList = null;

        // Unlike the exclude variant, a null or empty list means nothing is copied at all.
        if(includ == null || includ.length <= 0){
            return;
        }
        includeList = Arrays.asList(includ);

        // 获得对象的所有方法
        Method[] fromMethods = fromObject.getClass().getDeclaredMethods();
        Method[] toMethods = toObject.getClass().getDeclaredMethods();

        Method fromMethod = null, toMethod = null;
        String fromMethodName = null, property = null;
        Object value = null;
        for (int i = 0; i < fromMethods.length; i++) {
            fromMethod = fromMethods[i];
            fromMethodName = fromMethod.getName();

            if(!fromMethodName.contains("get")){
                continue;
            }
            property = fromMethodName.substring(3);
            // 只有是需要赋值的属性才进行赋值操作
            if(includeList.contains(property.substring(0,1).toLowerCase()+property.substring(1))){
                // 获取导入对象的'set'方法
                toMethod = findMethodByName(toMethods, "set"
                        + fromMethodName.substring(3));
                if (toMethod == null) {
                    continue;
                }

                // 从导出对象'get'方法获取值，并把它赋值给导入对象
                // 对应的get方法没有值，不进行赋值操作
                value = fromMethod.invoke(fromObject);
                if (value == null) {
                    continue;
                }
                if(value instanceof Collection<?>){
                    if(((Collection<?>) value).size() <= 0){
                        continue;
                    }
                }
                toMethod.invoke(toObject, new Object[] { value });
            }
        }

    }
    /**
     * @param methodName
     *            方法名称
     * @param methodList
     *            方法数组
     * @return Method(方法)
     */
    public static Method findMethodByName(Method[] methodList,
                                          String methodName) {
        for (int j = 0; j < methodList.length; j++) {
            if (methodList[j].getName().equals(methodName)) {
                return methodList[j];
            }
        }
        return null;
    }
}
