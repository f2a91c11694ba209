/*
 * Shows a full-width dialog at the bottom of the screen from the fragment_pay layout. Its title
 * comes from the EXTRA_CONTENT argument, and its PayPwdView receives the callback set through
 * setPaySuccessCallBack. The callback is read only in onCreateDialog, so it must be set before the
 * dialog is created, and the arguments Bundle must be set before then too.
 */
package com.valrevia.PMTAndroid.weixinAlert;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.valrevia.PMTAndroid.R;

/**
 * 底部弹出的支付密码框，标题为参数 extra_content
 */
public class PayFragment extends DialogFragment {
    public static final String EXTRA_CONTENT = "extra_content";
    private PayPwdView.InputCallBack inputCallBack;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_pay);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        // A missing EXTRA_CONTENT key gives null, which shows as empty text.
        tv_content.setText(getArguments().getString(EXTRA_CONTENT));
        PayPwdView payPwdView = (PayPwdView) dialog.findViewById(R.id.pay_pwd_view);
        payPwdView.setInputCallBack(inputCallBack);
        return dialog;
    }

    public void setPaySuccessCallBack(PayPwdView.InputCallBack inputCallBack) {
        this.inputCallBack = inputCallBack;
    }
}
