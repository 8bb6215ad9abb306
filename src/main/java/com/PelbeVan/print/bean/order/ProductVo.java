/*
 * Carries one product line of an order, with the name, unit price and line total as text and the
 * quantity as a nullable Integer; it has getters only.
 */
package com.PelbeVan.print.bean.order;

/**
 * 订单中的商品
 */
public class ProductVo {
    private String name;
    private String productPrice;
    private Integer productAmount;
    private String totalFee;

    public String getName() {
        return name;
    }

    public String getProductPrice() {
        return productPrice;
    }

    /**
     * Returns null when the amount was never set, so unboxing it straight into an int would throw.
     */
    public Integer getProductAmount() {
        return productAmount;
    }

    public String getTotalFee() {
        return totalFee;
    }
}
