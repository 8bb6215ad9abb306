/*
 * Holds one bound store on a takeaway platform. The user and store ids can only be set, while the
 * name, address and bind time can only be read. The ids are boxed types, so they can be null.
 */
package com.PelbeVan.print.bean;

/**
 * 外卖平台门店
 */
public class StoreVo {
    private Integer userInfoId;
    private Long storeId;
    private String name;
    private String address;
    private String bindTime;

    public void setUserInfoId(Integer userInfoId) {
        this.userInfoId = userInfoId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getBindTime() {
        return bindTime;
    }
}
