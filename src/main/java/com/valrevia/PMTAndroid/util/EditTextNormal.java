/*
 * Adds InputFilters to an EditText that reject inserted text containing a space or one of a set of
 * ASCII and full-width punctuation marks. addFilter appends each filter to the existing array, so
 * earlier filters such as a length limit keep working and both rules can be combined.
 */
package com.valrevia.PMTAndroid.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * 输入框过滤：禁止空格、禁止特殊字符
 */
public class EditTextNormal {

    //禁止输入空格
    public static void setEditTextInhibitInputSpace(EditText editText) {
        addFilter(editText, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.toString().contains(" ")) {
                    // Returning an empty string rejects the whole inserted chunk, not just the
                    // space, so pasting "ab c" inserts nothing; returning null keeps the input
                    // unchanged.
                    return "";
                }
                return null;
            }
        });
    }

    //禁止输入特殊字符
    public static void setEditTextInhibitInputSpeChat(EditText editText) {
        addFilter(editText, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String speChat = "[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？\\\\\"]";
                if (Pattern.compile(speChat).matcher(source.toString()).find()) {
                    return "";
                }
                return null;
            }
        });
    }

    //追加过滤器，保留已有的过滤器
    private static void addFilter(EditText editText, InputFilter filter) {
        InputFilter[] filters = editText.getFilters();
        InputFilter[] all = Arrays.copyOf(filters, filters.length + 1);
        all[filters.length] = filter;
        editText.setFilters(all);
    }
}
