/*
 * Plain holder for one list row, mixing ids, names, counts, prices, times and status strings.
 * Every field is a String except identity, an int that reads as 0 until set. Unlike DeliveryOrder
 * it does not implement Serializable, so it cannot be written with Java serialization. Accessors
 * store and return values unchanged, with no checks.
 */
package com.telrino.shunlufaandroid.entity;

/**
 * 车次详情页列表项实例
 */
public class TripList {

    /**
     * ckzt and sjzt are separate status strings that this class neither checks nor relates to
     * state.
     */
    private String ckzt;

    /**
     * The only primitive field: it defaults to 0, never null, so 0 cannot be told apart from
     * "never set".
     */
    private int identity;

    private String  sjzt;

    private String driver_id;

    private String poll_id;

    private String poll_num;

    private String num;

    /**
     * The start and end points are each an id and name pair kept in separate fields; nothing here
     * checks that they match.
     */
    private String start_point_id;

    private String start_point_name;

    private String end_print_id;

    private String end_print_name;

    private String passenger_id;

    private String order_num;

    /**
     * price and total are text, so any sum or check between them is left to callers.
     */
    private String price;

    private String total;

    /**
     * start_time and ask_time are free text with no format enforced.
     */
    private String start_time;

    private String ask_time;

    private String cartype;

    /**
     * have_seat is text, not a number, so comparing seat counts requires parsing it first.
     */
    private String have_seat;

    private String state;

    public String getPassenger_id() {

        return passenger_id;

    }

    public void setPassenger_id(String passenger_id) {

        this.passenger_id = passenger_id;

    }

    public String getAsk_time() {

        return ask_time;

    }

    public void setAsk_time(String ask_time) {

        this.ask_time = ask_time;

    }

    public String getCartype() {

        return cartype;

    }

    public void setCartype(String cartype) {

        this.cartype = cartype;

    }

    public String getOrder_num() {

        return order_num;

    }

    public void setOrder_num(String order_num) {

        this.order_num = order_num;

    }

    public String getSjzt() {

        return sjzt;

    }

    public void setSjzt(String sjzt) {

        this.sjzt = sjzt;

    }

    public int getIdentity() {

        return identity;

    }

    public void setIdentity(int identity) {

        this.identity = identity;

    }

    public String getCkzt() {

        return ckzt;

    }

    public void setCkzt(String ckzt) {

        this.ckzt = ckzt;

    }

    public String getTotal() {

        return total;

    }

    public void setTotal(String total) {

        this.total = total;

    }

    public String getPoll_id() {

        return poll_id;

    }

    public void setPoll_id(String poll_id) {

        this.poll_id = poll_id;

    }

    public String getPoll_num() {

        return poll_num;

    }

    public void setPoll_num(String poll_num) {

        this.poll_num = poll_num;

    }

    public String getDriver_id() {

        return driver_id;

    }

    public void setDriver_id(String driver_id) {

        this.driver_id = driver_id;

    }

    public String getStart_point_id() {

        return start_point_id;

    }

    public void setStart_point_id(String start_point_id) {

        this.start_point_id = start_point_id;

    }

    public String getStart_point_name() {

        return start_point_name;

    }

    public void setStart_point_name(String start_point_name) {

        this.start_point_name = start_point_name;

    }

    public String getEnd_print_id() {

        return end_print_id;

    }

    public void setEnd_print_id(String end_print_id) {

        this.end_print_id = end_print_id;

    }

    public String getEnd_print_name() {

        return end_print_name;

    }

    public void setEnd_print_name(String end_print_name) {

        this.end_print_name = end_print_name;

    }

    public String getPrice() {

        return price;

    }

    public void setPrice(String price) {

        this.price = price;

    }

    public String getStart_time() {

        return start_time;

    }

    public void setStart_time(String start_time) {

        this.start_time = start_time;
    }

    public String getHave_seat() {

        return have_seat;

    }

    public void setHave_seat(String have_seat) {

        this.have_seat = have_seat;

    }

    public String getState() {

        return state;

    }

    public void setState(String state) {

        this.state = state;
    }

    public String getNum() {

        return num;

    }

    public void setNum(String num) {

        this.num = num;

    }

}
