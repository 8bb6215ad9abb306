/*
 * Bundles three query inputs (an order id, a merchant id and a date) as a plain bean. The date is
 * a free-form String whose format is not checked here. userInfoId is boxed, so it can be left
 * null.
 */
package com.PelbeVan.print.bean.order;

public class QueryOrderVo {

    private  String orderId;
    private  Integer userInfoId;
    private  String date;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Integer getUserInfoId() {
        return userInfoId;
    }

    public void setUserInfoId(Integer userInfoId) {
        this.userInfoId = userInfoId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }


    @Override
    public String toString() {
        return "QueryOrderVo{" +
                "orderId='" + orderId + '\'' +
                ", userInfoId=" + userInfoId +
                ", date='" + date + '\'' +
                '}';
    }
}
