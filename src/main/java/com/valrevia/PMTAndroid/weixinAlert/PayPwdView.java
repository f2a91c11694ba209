/*
 * A digits-only password field that accepts at most six characters and reports the text to a
 * registered listener whenever an edit leaves exactly six. The constructor sets the input type and
 * a length filter. onTextChanged then checks each edit against PWD_LENGTH. Typing the sixth digit
 * fires onInputFinish with all six, and deleting back to five fires nothing. With no listener set
 * through setInputCallBack, input is accepted without any callback.
 */
package com.valrevia.PMTAndroid.weixinAlert;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * 6位支付密码输入框，输满6位回调 InputCallBack
 */
public class PayPwdView extends AppCompatEditText {
    private static final int PWD_LENGTH = 6;
    private InputCallBack inputCallBack;

    public PayPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PWD_LENGTH)});
    }

    public void setInputCallBack(InputCallBack inputCallBack) {
        this.inputCallBack = inputCallBack;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (text.length() == PWD_LENGTH && inputCallBack != null) {
            inputCallBack.onInputFinish(text.toString());
        }
    }

    public interface InputCallBack {
        void onInputFinish(String result);
    }
}
