/*
 * Stores and reads single values in a named private preference file. The typed put/get is chosen
 * from the runtime class of the value or default: Integer, Boolean, Long or Float; anything else
 * is kept as its toString text. A value therefore has to be read back with a default of the same
 * type it was saved with.
 */
package com.pelleza.ytly.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取工具
 * 按值的类型存取：Integer、Boolean、Long、Float，其余按 String
 */
public class SharedPreferencesUtil {

    /**
     * 保存数据
     * @param fileName 文件名
     * @param key      键
     * @param value    值
     */
    public static void saveData(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        // Only these four boxed types keep their type; a Double falls through to the String
        // branch, so saving 2.5d stores the text "2.5".
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // null 等同于删除该键
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk asynchronously, but the in-memory copy is updated at once, so a
        // getData right after sees the value.
        editor.apply();
    }

    /**
     * 读取数据，类型由默认值决定（默认值为 null 时按 String 读取）
     */
    public static Object getData(Context context, String fileName, String key, Object defValue) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (defValue instanceof Integer) {
            // Reading a key stored under another type throws ClassCastException; for example, "5"
            // saved as text and read with default 5 fails here.
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        }
        // A null default or any other type reads text, which is the only way back for values such
        // as a Double saved through the String branch.
        return sp.getString(key, defValue == null ? null : defValue.toString());
    }
}
