/*
 * Both fields have only getters, and the fee stays as text, so it is shown as given.
 */
package com.PelbeVan.print.bean.order;

/**
 * 某一天的营业额：date 为 yyyy-MM-dd，fee 为金额文本
 */
public class BusinStaticVo {
    private String date;
    private String fee;

    public String getDate() {
        return date;
    }

    public String getFee() {
        return fee;
    }
}
