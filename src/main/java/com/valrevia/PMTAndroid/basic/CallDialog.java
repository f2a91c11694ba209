/*
 * Two no-argument hooks, with no return values, that the implementing screen supplies.
 */
package com.valrevia.PMTAndroid.basic;

/**
 * 网络请求时显示、关闭加载框
 */
public interface CallDialog {
    void showDialog();

    void destroyDialog();
}
