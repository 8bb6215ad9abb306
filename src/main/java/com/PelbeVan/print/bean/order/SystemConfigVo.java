/*
 * Holds one per-user configuration switch in the shape the server sends it. Callers change status
 * or attrValue1 and hand the same object back to be saved, so id and attrKey must be left exactly
 * as received.
 */
package com.PelbeVan.print.bean.order;

/**
 * 用户的系统配置项（自动接单、切刀/走纸等开关）。
 * 服务器返回的记录原样回传给 saveSysConfig，id 与 attrKey 用来认出是哪一项。
 */
public class SystemConfigVo {
    private Integer id;
    private Integer userInfoId;
    private String attrKey;
    private int status;         // 0 = 开
    private String attrValue1;

    /**
     * Lets a caller stamp the owning user on the record before it is sent back.
     */
    public void setUserInfoId(Integer userInfoId) {
        this.userInfoId = userInfoId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAttrValue1() {
        return attrValue1;
    }

    public void setAttrValue1(String attrValue1) {
        this.attrValue1 = attrValue1;
    }

    /**
     * Prints every field, including id and attrKey, which have no getters, so a record can be
     * inspected in logs.
     */
    @Override
    public String toString() {
        return "SystemConfigVo{id=" + id + ", userInfoId=" + userInfoId + ", attrKey='" + attrKey
                + "', status=" + status + ", attrValue1='" + attrValue1 + "'}";
    }
}
