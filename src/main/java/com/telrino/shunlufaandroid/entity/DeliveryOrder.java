/*
 * Carries one delivery order's details as plain text fields: goods, charges, payment, notes,
 * status, times, sender, receiver, pickup person and codes. It holds no logic. Every field,
 * including money amounts and times, is a String, so any parsing, arithmetic or validation is left
 * to callers. It implements Serializable so a whole order can be written and read back with Java
 * serialization.
 */
package com.telrino.shunlufaandroid.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a field makes previously serialized orders fail to read back.
 */
public class DeliveryOrder implements Serializable {

    private String log_id;

    private String log_num;

    /**
     * goods_weight and goods_value share names with fields of GoodsWeight and GoodsValue, so a
     * chosen entry's values can be copied across one field at a time.
     */
    private String goods_type;
    /**
     * 商品信息
     */
    private String goods_weight;

    private String goods_value;

    /**
     * 运费和保价
     */
    private String freight;

    private String insure;

    private String pay_way;
    /**
     * 备注信息
     */
    private String note;

    private String order_have;

    private String order_price;
    /**
     * 订单状态
     */
    private String mark;

    private String state;
    /**
     * 时间信息
     */
    private String order_time;

    private String take_time;

    private String pay_time;

    /**
     * 发件人信息
     */
    private String send_name;

    private String send_phone;

    private String send_address;

    /**
     * The city name is stored apart from send_address, and nothing here keeps the two consistent;
     * the same holds for the receiver fields.
     */
    private String send_cityname;

    /**
     * 收货人信息
     */
    private String receive_name;

    private String receive_phone;

    private String receive_address;

    private String receive_cityname;

    /**
     * 取货人信息
     */
    private String have_name;

    private String have_phone;

    /**
     * 提货和签收二维码信息
     */
    private String take_code;

    private String receive_code;

    private String order_from;

    /**
     * Accessors do no checks or conversion. Each setter stores the value it is given, null
     * included, and each getter returns it unchanged.
     */
    public String getHave_name() {

        return have_name;

    }

    public void setHave_name(String have_name) {

        this.have_name = have_name;

    }

    public String getHave_phone() {

        return have_phone;

    }

    public void setHave_phone(String have_phone) {

        this.have_phone = have_phone;

    }

    public String getTake_code() {

        return take_code;

    }

    public void setTake_code(String take_code) {

        this.take_code = take_code;

    }

    public String getReceive_code() {

        return receive_code;

    }

    public void setReceive_code(String receive_code) {

        this.receive_code = receive_code;

    }

    public String getOrder_have() {

        return order_have;

    }

    public void setOrder_have(String order_have) {

        this.order_have = order_have;

    }

    public String getOrder_price() {

        return order_price;

    }

    public void setOrder_price(String order_price) {

        this.order_price = order_price;

    }

    public String getMark() {

        return mark;

    }

    public void setMark(String mark) {

        this.mark = mark;

    }

    public String getNote() {

        return note;

    }

    public void setNote(String note) {

        this.note = note;

    }

    public String getLog_id() {

        return log_id;

    }

    public void setLog_id(String log_id) {

        this.log_id = log_id;

    }

    public String getLog_num() {

        return log_num;

    }

    public String getSend_cityname() {

        return send_cityname;

    }

    public void setSend_cityname(String send_cityname) {

        this.send_cityname = send_cityname;

    }

    public String getReceive_cityname() {

        return receive_cityname;

    }

    public void setReceive_cityname(String receive_cityname) {

        this.receive_cityname = receive_cityname;

    }

    public void setLog_num(String log_num) {

        this.log_num = log_num;

    }

    public String getSend_name() {

        return send_name;

    }

    public void setSend_name(String send_name) {

        this.send_name = send_name;

    }

    public String getSend_phone() {

        return send_phone;

    }

    public void setSend_phone(String send_phone) {

        this.send_phone = send_phone;

    }

    public String getSend_address() {

        return send_address;

    }

    public void setSend_address(String send_address) {

        this.send_address = send_address;

    }

    public String getReceive_name() {

        return receive_name;

    }

    public void setReceive_name(String receive_name) {

        this.receive_name = receive_name;

    }

    public String getReceive_phone() {

        return receive_phone;

    }

    public void setReceive_phone(String receive_phone) {

        this.receive_phone = receive_phone;

    }

    public String getReceive_address() {

        return receive_address;

    }

    public void setReceive_address(String receive_address) {

        this.receive_address = receive_address;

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

    public String getPay_way() {

        return pay_way;

    }

    public void setPay_way(String pay_way) {

        this.pay_way = pay_way;

    }

    public String getGoods_type() {

        return goods_type;

    }

    public void setGoods_type(String goods_type) {

        this.goods_type = goods_type;

    }

    public String getTake_time() {

        return take_time;

    }

    public void setTake_time(String take_time) {

        this.take_time = take_time;

    }

    public String getOrder_time() {

        return order_time;

    }

    public void setOrder_time(String order_time) {

        this.order_time = order_time;

    }

    public String getOrder_from() {

        return order_from;

    }

    public void setOrder_from(String order_from) {

        this.order_from = order_from;

    }

    public String getPay_time() {

        return pay_time;

    }

    public void setPay_time(String pay_time) {

        this.pay_time = pay_time;

    }

    public String getState() {

        return state;

    }

    public void setState(String state) {

        this.state = state;

    }

}
