package com.valrevia.PMTAndroid.util;

import android.database.Cursor;

/**
 * 从cursor中读取数据
 */
public class CursorUtils {
    /**
     * 按列名读取cursor——String
     * @param cursor
     * @param columnName
     * @return
     */
    public static String formatString(Cursor cursor,String columnName){
        // An unknown column gives index −1. The cursor must already be positioned on a row.
        return  cursor.getString(cursor.getColumnIndex(columnName));
    }

    /**
     * 按列名读取cursor——int
     * @param cursor
     * @param columnName
     * @return
     */
    public static int formatInt(Cursor cursor,String columnName){
        return  cursor.getInt(cursor.getColumnIndex(columnName));
    }
}
