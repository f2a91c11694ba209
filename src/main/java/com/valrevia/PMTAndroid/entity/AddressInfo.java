package com.valrevia.PMTAndroid.entity;

/**
 * 地址信息
 */
public class AddressInfo {
}
