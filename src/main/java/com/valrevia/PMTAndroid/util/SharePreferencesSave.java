/*
 * Keeps Serializable objects in the default SharedPreferences as Base64 text of their Java
 * serialized form. putBean writes under a tag, getBean reverses those steps and removeBean deletes
 * the tag.
 */
package com.valrevia.PMTAndroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SharePreferencesSave {

    /**
     * A null obj is not an instance of Serializable, so it throws IllegalArgumentException like
     * any other non-serializable value.
     */
    public static void putBean(Context context,String tag,Object obj) {
        if (obj instanceof Serializable) {// 检查对象是否实现了serializable接口
            try {
                // 把对象转换为字节数组
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(obj);
                // commit writes synchronously, so the value is stored before putBean returns.
                String encoded = new String(
                        Base64.encode(baos.toByteArray(), Base64.DEFAULT));
                // 保存该字符串到shareperference中
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit().putString(tag, encoded)
                        .commit();

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            throw new IllegalArgumentException(
                    "the obj must implement Serializble");
        }

    }
    public static Object getBean(Context context, String tag) {
        Object obj = null;
        try {
            String encoded = PreferenceManager
                    .getDefaultSharedPreferences(context).getString(tag, "");
            // A missing tag and an empty stored string both read as null.
            if (encoded.equals("")){
                return null;
            }
            byte[] bytes = Base64.decode(encoded.getBytes(), Base64.NO_PADDING);
            // 读取字节
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            // 封装到ObjectInputStream
            ObjectInputStream ois = new ObjectInputStream(bais);
            // 再次转换为对象
            obj = ois.readObject();
        } catch (Exception e) {
            // Any decode or deserialization failure is logged and null is returned.
            e.printStackTrace();
        }
        return obj;
    }

    public static void removeBean(Context context,String tag){
        String encoded = PreferenceManager
                .getDefaultSharedPreferences(context).getString(tag, "");
        // Removal happens only for a non-empty stored value, so an empty-string entry stays.
        if (!encoded.equals("")){
            Log.d("info","删除===================="+tag);

            SharedPreferences.Editor editor = PreferenceManager
                    .getDefaultSharedPreferences(context).edit();
            editor.remove(tag);
            editor.commit();
        }

    }
}
