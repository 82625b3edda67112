package com.telrino.shunlufaandroid.utils;

/**
 * api2.php/之后的接口路径，调用处自行拼接主机和参数。
 */
public class CONST {

    /** 删除乘客身份下的拼车订单 */
    public static final String DELPASSENGER = "carpool/delpassenger";

    /** 删除商城订单 */
    public static final String DELSHOPORDER = "shoporder/delorder";
}
