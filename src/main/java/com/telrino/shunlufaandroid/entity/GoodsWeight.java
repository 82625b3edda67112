/*
 * Pairs a goods-weight choice with its freight charge and an id, as serializable text.
 * goods_weight and freight match the names of DeliveryOrder fields. log_price_id has no
 * counterpart field in DeliveryOrder.
 */
package com.telrino.shunlufaandroid.entity;

import java.io.Serializable;

public class GoodsWeight implements Serializable{

    private String goods_weight;
    private String freight;
    /**
     * Kept as text like the other two fields.
     */
    private String log_price_id;

    public String getLog_price_id() {

        return log_price_id;

    }

    public void setLog_price_id(String log_price_id) {

        this.log_price_id = log_price_id;

    }

    public String getGoods_weight() {

        return goods_weight;

    }

    public void setGoods_weight(String goods_weight) {

        this.goods_weight = goods_weight;

    }

    public String getFreight() {

        return freight;

    }

    public void setFreight(String freight) {

        this.freight = freight;

    }

}
