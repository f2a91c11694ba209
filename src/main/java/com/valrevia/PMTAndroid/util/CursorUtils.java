package com.valrevia.PMTAndroid.util;

import android.database.Cursor;

/**
 * 从cursor中读取数据
 */
public class CursorUtils {
    /**
     * 按列名读取cursor——String
     * @param cursor
     * @param args
     * @return
     */
    public static String formatString(Cursor cursor,String args){
        // An unknown column gives index −1. The cursor must already be positioned on a row.
        return  cursor.getString(cursor.getColumnIndex(args));
    }

    /**
     * 按列名读取cursor——int
     * @param cursor
     * @param args
     * @return
     */
    public static int formatInt(Cursor cursor,String args){
        return  cursor.getInt(cursor.getColumnIndex(args));
    }
}
