package com.valrevia.PMTAndroid.orderEntity;

import com.valrevia.PMTAndroid.entity.UserAddress;

/**
 * 订单的收货地址信息（address_info），字段同收货地址
 */
public class Address_info extends UserAddress {
}
