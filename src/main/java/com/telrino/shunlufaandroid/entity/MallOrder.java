/*
 * Read-only mall order record holding the order id, shop_num, state code, money, receiver name,
 * phone and address. Every scalar field is a string, so the state is compared as text and the
 * money must be parsed before arithmetic.
 */
package com.telrino.shunlufaandroid.entity;

import java.util.List;

/**
 * 商城订单，order_state：0待付款，1待发货，2已发货，3已收货，4已退货。
 */
public class MallOrder {
    private String order_id;
    private String shop_num;
    private String order_state;
    private String order_money;
    private String receive_name;
    private String receive_phone;
    private String receive_address;
    /**
     * Items reuse GoodsInfo, so they can be handed straight to OrderGoodsBaseListAdapter.
     */
    private List<GoodsInfo> goods;

    public String getOrder_id() {
        return order_id;
    }

    public String getShop_num() {
        return shop_num;
    }

    public String getOrder_state() {
        return order_state;
    }

    public String getOrder_money() {
        return order_money;
    }

    public String getReceive_name() {
        return receive_name;
    }

    public String getReceive_phone() {
        return receive_phone;
    }

    public String getReceive_address() {
        return receive_address;
    }

    public List<GoodsInfo> getGoods() {
        return goods;
    }
}
