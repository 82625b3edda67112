/*
 * Read-only cart payload; the total price is a string and must be parsed before any arithmetic.
 */
package com.telrino.shunlufaandroid.entity;

import java.util.List;

/**
 * 购物车：商品列表和选中商品的总价。
 */
public class GoodsCart {
    private List<GoodsInfo> goods_list;
    private String price;

    public List<GoodsInfo> getGoods_list() {
        return goods_list;
    }

    public String getPrice() {
        return price;
    }
}
