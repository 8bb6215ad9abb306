/*
 * Holds business totals for today and yesterday as Strings, with a list of BusinStaticVo entries.
 * No arithmetic or number formatting happens here. RMB_DW is a currency prefix for money values.
 */
package com.PelbeVan.print.bean.order;

import java.util.List;

/**
 * 订单
 */
public class Order {


    /**
     * Kept as Strings, so an unset value is null rather than 0.
     */
    private String tdaySumMoney;           //今日营业额
    private String tdaySumOrder;           //今日订单

    private String ydaySumOrder;        //昨日订单
    private String ydaySumMoney;        //昨日营业额

    /**
     * The getter and setter pass the same list instance, so changes a caller makes to it show
     * here.
     */
    private List<BusinStaticVo> businStaticList;

    /**
     * The prefix includes a trailing space, so putting it before 12.50 gives "￥ 12.50".
     */
    public static final String RMB_DW = "￥ ";

    public String getTdaySumMoney() {
        return tdaySumMoney;
    }

    public void setTdaySumMoney(String tdaySumMoney) {
        this.tdaySumMoney = tdaySumMoney;
    }

    public String getTdaySumOrder() {
        return tdaySumOrder;
    }

    public void setTdaySumOrder(String tdaySumOrder) {
        this.tdaySumOrder = tdaySumOrder;
    }


    public String getYdaySumOrder() {
        return ydaySumOrder;
    }

    public void setYdaySumOrder(String ydaySumOrder) {
        this.ydaySumOrder = ydaySumOrder;
    }

    public String getYdaySumMoney() {
        return ydaySumMoney;
    }

    public void setYdaySumMoney(String ydaySumMoney) {
        this.ydaySumMoney = ydaySumMoney;
    }

    public List<BusinStaticVo> getBusinStaticList() {
        return businStaticList;
    }

    public void setBusinStaticList(List<BusinStaticVo> businStaticList) {
        this.businStaticList = businStaticList;
    }

    @Override
    public String toString() {
        return "Order{" +
                "tdaySumMoney='" + tdaySumMoney + '\'' +
                ", tdaySumOrder='" + tdaySumOrder + '\'' +
                ", ydaySumOrder='" + ydaySumOrder + '\'' +
                ", ydaySumMoney='" + ydaySumMoney + '\'' +
                ", businStaticList=" + businStaticList +
                '}';
    }
}
