/*
 * A debug screen that sends data through BLEActivity and shows received data in recvText. Radio
 * buttons choose a send mode in sendType: 1 sends decoded hex through sendValue, 2 sends decoded
 * hex through sendOriginalValue, and 3 sends the text's bytes. They also choose a receive mode in
 * recvType: 1 for hex, 2 for ASCII. In the two hex modes a TextWatcher regroups input into
 * space-separated pairs while the user types. The live screen is exposed through the static
 * instance, which is set in onCreate and cleared in onDestroy.
 */
package com.valrevia.PMTAndroid.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valrevia.PMTAndroid.R;

public class DebugActivity extends AppCompatActivity implements View.OnClickListener
{
    private EditText sendEdit;
    private Button sendBT, cleanDataBt;
    private RadioButton recv16jzBt, recvAsciiStrBt, sendJGDataBt, sendOriginalDataBt, sendAsciiDataBt;
    public TextView recvText;
    public int recvType;  // 1: 16进制数据   2: ASCII字符串
    public int sendType;  // 1: 经过处理的数据   2: 原始数据   3: ASCII数据
    /**
     * Null before onCreate and after onDestroy, so holders must check it before use.
     */
    public static DebugActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_layout);
        instance = this;
        initView();
    }

    private void initView()
    {
        sendBT = (Button) findViewById(R.id.send_button);
        cleanDataBt = (Button) findViewById(R.id.cleanData);
        sendEdit = (EditText) findViewById(R.id.sendEdit);
        recvText = (TextView) findViewById(R.id.recvTextView);
        recv16jzBt = (RadioButton) findViewById(R.id.recv16jz);
        recvAsciiStrBt = (RadioButton) findViewById(R.id.recvAsciiStr);
        sendJGDataBt = (RadioButton) findViewById(R.id.send_jg_data);
        sendOriginalDataBt = (RadioButton) findViewById(R.id.send_original_data);
        sendAsciiDataBt = (RadioButton) findViewById(R.id.send_ascii_data);

        sendBT.setOnClickListener(this);
        cleanDataBt.setOnClickListener(this);
        recv16jzBt.setOnClickListener(this);
        recvAsciiStrBt.setOnClickListener(this);
        sendJGDataBt.setOnClickListener(this);
        sendOriginalDataBt.setOnClickListener(this);
        sendAsciiDataBt.setOnClickListener(this);

        // The defaults are processed-hex sending and hex display, and the checked buttons match
        // these starting values.
        sendJGDataBt.setChecked(true);
        sendType = 1;
        recv16jzBt.setChecked(true);
        recvType = 1;

        sendEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Returns on insertions at position 0. This includes the setText from
                // afterTextChanged, which replaces the whole text.
                if (start == 0 && count > 0) return;

                String temp = text.toString();
                if(TextUtils.isEmpty(temp)) return;

                if(sendType != 3) addSpaceByCredit(temp);
            }


            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                String str = sendEdit.getText().toString();


                // Disabling send on empty text keeps an empty string away from the send path.
                if(TextUtils.isEmpty(str)){
                    sendBT.setEnabled(false);
                    return;
                }else{
                    sendBT.setEnabled(true);
                }
                String sub = "";
                // ASCII mode leaves the text exactly as typed.
                if(sendType != 3) sub = addSpaceByCredit(str);
                else sub=str;
                // setText fires this watcher again. The comparison ends that loop once the text is
                // already grouped. The cursor then goes to the end, so typing "a1b" shows "a1 b"
                // with the cursor after b.
                if (!str.equals(sub)) {
                    sendEdit.setText(sub);
                    sendEdit.setSelection(sub.length());
                }

            }
        });
    }

    // 每两个字符之间加一空格
    public static String  addSpaceByCredit(String text){
        if(TextUtils.isEmpty(text)){
            return "";
        }
        // Old spaces are removed first so regrouping is stable: "a 1b" becomes "a1b", then "a1 b".
        text = text.replaceAll(" ", "");
        if(TextUtils.isEmpty(text)){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // A space follows every even-numbered character except the last. For example, "a1b2c"
        // gives "a1 b2 c", and "a1b2" gives "a1 b2" with no trailing space.
        for (int i = 1; i <= text.length(); i++) {
            if(i%2==0&&i!=text.length()){
                sb.append(text.charAt(i-1)+" ");
            }else{
                sb.append(text.charAt(i-1));
            }
        }
        return sb.toString();
    }

    // 将16进制字符串转为byte
    public static byte[] hexString2Bytes(String src){
        // Integer division drops an odd final character, so "abc" yields one byte, from "ab".
        int length=src.length()/2;
        byte[] ret = new byte[length];
        // Hex digits are ASCII, one byte per character, so temp[i*2] and temp[i*2+1] are the i-th
        // pair of characters.
        byte[] temp  = src.getBytes();
        for (int i = 0; i < length; i++) {
            ret[i]=uniteBytes(temp[i*2], temp[i*2+1]);
        }
        return ret;
    }

    private static byte uniteBytes(byte src0, byte src1) {
        // Byte.decode parses a single hex digit, 0 to 15. A non-hex character throws
        // NumberFormatException, which onClick catches. For 'a' and '1', b0 is 10 shifted left by
        // 4, which is 0xA0. OR-ing in 1 gives 0xA1.
        byte b0 = Byte.decode("0x" + new String(new byte[]{src0})).byteValue();
        b0 = (byte) (b0 << 4);

        byte b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue();
        byte ret = (byte) (b0 | b1);
        return ret;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.send_button:
                String msg = sendEdit.getText().toString();
                // The hex modes remove their display spaces first. Mode 1 goes through sendValue,
                // mode 2 sends the decoded bytes unchanged, and mode 3 sends the text's own bytes,
                // spaces included. A non-hex character in a hex mode sends nothing.
                if(sendType != 3) msg = msg.replace(" ", "");
                try {
                    if(sendType == 1)
                        BLEActivity.sendValue(hexString2Bytes(msg));
                    else if(sendType == 2)
                        BLEActivity.sendOriginalValue(hexString2Bytes(msg));
                    else
                        BLEActivity.sendOriginalValue(msg.getBytes());
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "请输入十六进制数据", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cleanData:
                // Only the display is cleared; the send text and both modes keep their values.
                recvText.setText("");
                break;
            case R.id.send_jg_data:
                // Each choice sets all three send buttons by hand to keep one checked. Changing
                // mode does not reformat the current text until the next edit.
                sendJGDataBt.setChecked(true);
                sendOriginalDataBt.setChecked(false);
                sendAsciiDataBt.setChecked(false);
                sendType = 1;
                break;
            case R.id.send_original_data:
                sendJGDataBt.setChecked(false);
                sendOriginalDataBt.setChecked(true);
                sendAsciiDataBt.setChecked(false);
                sendType = 2;
                break;
            case R.id.send_ascii_data:
                sendJGDataBt.setChecked(false);
                sendOriginalDataBt.setChecked(false);
                sendAsciiDataBt.setChecked(true);
                sendType = 3;
                break;
            case R.id.recv16jz:
                // The two receive buttons are kept exclusive the same way; this sets recvType for
                // whatever fills recvText.
                recv16jzBt.setChecked(true);
                recvAsciiStrBt.setChecked(false);
                recvType = 1;
                break;
            case R.id.recvAsciiStr:
                recv16jzBt.setChecked(false);
                recvAsciiStrBt.setChecked(true);
                recvType = 2;
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing instance keeps it from pointing at a destroyed activity after this screen
        // closes.
        instance = null;
    }

}
