/*
 * Holds one row of an order list: the order's identity, status, platform and per-platform index,
 * creation time, store, customer name, phone and address, payment type and fee. Only orderId has a
 * setter here, so every other field keeps its Java default (null or 0) unless it is written by
 * means other than the methods shown.
 */
package com.PelbeVan.print.bean.order;

/**
 * 订单列表项。
 * orderStatus：3/7 进行中、5 已取消、9 已完成；platformType：1 美团、2 饿了么、3 星选；payType：0 线下支付
 */
public class OrderListVo {
    private String orderId;
    private int orderStatus;
    private int platformType;
    private int platformOrderIndex;
    private String orderCreateTime;
    private String storeName;
    private String userName;
    private String userPhone;
    private String userAddress;
    private int payType;
    /**
     * The fee is kept as text, so this class does no arithmetic or rounding on it.
     */
    private String userFee;

    public String getOrderId() {
        return orderId;
    }

    /**
     * This is the only field a caller can change through this class.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getPlatformType() {
        return platformType;
    }

    public int getPlatformOrderIndex() {
        return platformOrderIndex;
    }

    public String getOrderCreateTime() {
        return orderCreateTime;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public int getPayType() {
        return payType;
    }

    public String getUserFee() {
        return userFee;
    }
}
