/*
 * Holds one takeaway order: status and platform codes, store and customer details, fees as text, a
 * pre-order flag with its time, and the product lines. Every field has only a getter, so all
 * values arrive through parsing. The fees are strings and are neither summed nor checked here.
 */
package com.PelbeVan.print.bean.order;

import java.util.List;

/**
 * 订单详情。字段名与 JPushExtraOrderVo 相同（取消小票时会按它重新解析）。
 */
public class OrderDetailVo {
    private int orderStatus;
    private int platformType;
    private int platformOrderIndex;
    private String platformViewOrder;
    private String storeName;
    private String userName;
    private String userPhone;
    private String userAddress;
    private String orderCreateTime;
    private String remark;
    private String sendFee;
    private String packageFee;
    private String totalFee;
    /**
     * Defaults to 0 when the data leaves it out, so such an order does not pass a check for 1.
     */
    private int isPre;          // 1 = 预订单
    private String preTime;
    /**
     * May be null if the data has no product list.
     */
    private List<ProductVo> productList;

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getPlatformType() {
        return platformType;
    }

    public int getPlatformOrderIndex() {
        return platformOrderIndex;
    }

    public String getPlatformViewOrder() {
        return platformViewOrder;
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

    public String getOrderCreateTime() {
        return orderCreateTime;
    }

    public String getRemark() {
        return remark;
    }

    public String getSendFee() {
        return sendFee;
    }

    public String getPackageFee() {
        return packageFee;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public int getIsPre() {
        return isPre;
    }

    public String getPreTime() {
        return preTime;
    }

    public List<ProductVo> getProductList() {
        return productList;
    }
}
