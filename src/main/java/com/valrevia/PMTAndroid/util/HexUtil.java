/*
 * Parses a hex string into bytes two characters at a time after removing spaces and converting to
 * upper case; null or empty input returns null.
 */
package com.valrevia.PMTAndroid.util;

/**
 * 16进制字符串与字节数组的转换
 */
public class HexUtil {

    //把16进制字符串转成字节数组，忽略空格，大小写均可
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.replace(" ", "").toUpperCase();
        // An odd character count drops the last character: "0a f" becomes "0AF" and yields one
        // byte, 0x0A.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    private static byte charToByte(char c) {
        return (byte) Character.digit(c, 16);
    }
}
