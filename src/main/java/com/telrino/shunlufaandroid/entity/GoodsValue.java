/*
 * Pairs a goods-value choice with its insure charge and an id, as serializable text. goods_value
 * and insure match the names of DeliveryOrder fields. log_insure_id has no counterpart field in
 * DeliveryOrder.
 */
package com.telrino.shunlufaandroid.entity;

import java.io.Serializable;

public class GoodsValue implements Serializable{

    private String goods_value;
    private String insure;
    /**
     * Kept as text like the other two fields.
     */
    private String log_insure_id;

    public String getLog_insure_id() {

        return log_insure_id;

    }

    public void setLog_insure_id(String log_insure_id) {

        this.log_insure_id = log_insure_id;

    }

    public String getGoods_value() {

        return goods_value;

    }

    public void setGoods_value(String goods_value) {

        this.goods_value = goods_value;

    }

    public String getInsure() {

        return insure;

    }

    public void setInsure(String insure) {

        this.insure = insure;

    }

}
