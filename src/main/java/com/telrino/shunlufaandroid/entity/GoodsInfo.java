/*
 * Holds one product's details as text, with one list-valued field, spec. Per its own comments it
 * serves both the goods-list response and the goods-detail response, so a given instance usually
 * has only one group filled. OrderDB stores and reloads only goods_id and goods_name, so instances
 * read from the database have every other field null. Prices, counts and yes/no flags are all
 * Strings, so callers must parse or compare them as text.
 */
package com.telrino.shunlufaandroid.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of an instance succeeds only if the spec list and each of its elements are
 * themselves serializable.
 */
public class GoodsInfo implements Serializable{    // 用于存储商品基本信息的实体组
    // 解析商品列表返回数据的相关字段
    private String goods_id;

    private String goods_name;

    private String goods_num;

    private String style;

    private String business;

    /**
     * Stored by reference; the setter keeps the caller's list, so later changes to that list show
     * through getSpec.
     */
    private List<Spec> spec;

    private String updatetime;

    // 解析商品信息返回数据的相关字段
    private String goods_nameexp;

    private String goods_pic;

    private String detail_pic;

    private String state;

    private String count;

    private String stock;

    /**
     * goodsprice and promote_price are separate strings; nothing here chooses between them or
     * checks that one is lower.
     */
    private String goodsprice;

    private String promote_price;

    /**
     * is_sale, is_recommend and is_private hold text flags, so tests on them are string
     * comparisons, not booleans.
     */
    private String is_sale;

    private String is_recommend;

    private String county_name;

    private String shop_name;

    private String villagename;

    private String is_private;

    /**
     * Like every accessor here, it does no checks and passes null through unchanged.
     */
    public String getBusiness(){
        return business;
    }

    public void setBusiness( String business){
        this.business = business;
    }



    public String getStyle(){
        return style;
    }

    public void setStyle( String style){
        this.style = style;
    }

    public List<Spec> getSpec() {

        return spec;

    }

    public void setSpec(List<Spec> spec) {

        this.spec = spec;

    }

    public String getState() {

        return state;

    }

    public void setState(String state) {

        this.state = state;

    }

    public String getCount() {

        return count;

    }

    public void setCount(String count) {

        this.count = count;

    }

    public String getGoods_num() {

        return goods_num;

    }

    public void setGoods_num(String goods_num) {

        this.goods_num = goods_num;

    }

    public String getStock() {

        return stock;

    }

    public void setStock(String stock) {

        this.stock = stock;

    }

    public String getGoods_id() {

        return goods_id;

    }

    public void setGoods_id(String goods_id) {

        this.goods_id = goods_id;

    }

    public String getGoods_name() {

        return goods_name;

    }

    public void setGoods_name(String goods_name) {

        this.goods_name = goods_name;

    }

    public String getGoods_nameexp() {

        return goods_nameexp;

    }

    public void setGoods_nameexp(String goods_nameexp) {

        this.goods_nameexp = goods_nameexp;

    }

    public String getGoodsprice() {

        return goodsprice;

    }

    public void setGoodsprice(String goodsprice) {

        this.goodsprice = goodsprice;

    }

    public String getPromote_price() {

        return promote_price;

    }

    public void setPromote_price(String promote_price) {

        this.promote_price = promote_price;

    }

    public String getIs_sale() {

        return is_sale;

    }

    public void setIs_sale(String is_sale) {

        this.is_sale = is_sale;

    }

    public String getIs_recommend() {

        return is_recommend;

    }

    public void setIs_recommend(String is_recommend) {

        this.is_recommend = is_recommend;

    }

    public String getCounty_name() {

        return county_name;

    }

    public void setCounty_name(String county_name) {

        this.county_name = county_name;

    }

    public String getShop_name() {

        return shop_name;

    }

    public void setShop_name(String shop_name) {

        this.shop_name = shop_name;

    }

    public String getVillagename() {

        return villagename;

    }

    public void setVillagename(String villagename) {

        this.villagename = villagename;

    }

    public String getIs_private() {

        return is_private;

    }

    public void setIs_private(String is_private) {

        this.is_private = is_private;

    }

    public String getDetail_pic() {

        return detail_pic;

    }

    public void setDetail_pic(String detail_pic) {

        this.detail_pic = detail_pic;

    }

    public String getUpdatetime() {

        return updatetime;

    }

    public void setUpdatetime(String updatetime) {

        this.updatetime = updatetime;

    }

    public String getGoods_pic() {

        return goods_pic;

    }

    public void setGoods_pic(String goods_pic) {

        this.goods_pic = goods_pic;

    }

}
