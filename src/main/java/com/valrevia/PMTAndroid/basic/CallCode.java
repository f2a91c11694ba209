/*
 * Single-method callback that hands a string code to the implementing screen.
 */
package com.valrevia.PMTAndroid.basic;

/**
 * 微信回调的授权码（或分享结果）交给发起页面
 */
public interface CallCode {
    void callCode(String code);
}
