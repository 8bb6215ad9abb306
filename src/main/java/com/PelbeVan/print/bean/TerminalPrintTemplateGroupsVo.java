/*
 * Holds one terminal's receipt-template settings as a plain mutable bean: style, usage state, copy
 * count, custom header and tail text, two image strings, and the owning merchant, store and device
 * ids plus a status. Each field is written only through its setter and read through its getter,
 * with no validation, so callers must enforce any ranges themselves. toString prints all twelve
 * fields for logging.
 */
package com.PelbeVan.print.bean;

/**
 *  终端组配置实体
 */
public class TerminalPrintTemplateGroupsVo {

    /**
     * Boxed, so it stays null until set, while the int fields below start at 0.
     */
    private Integer id;
    private int styleCode;              //样式
    private int usedCode;               //小票模板使用状态
    /**
     * No lower bound is enforced, so 0 or a negative count is stored unchanged.
     */
    private int printCount;             //打印份数
    private String customHeader;        //自定义小票头
    private String customTail;          //自定义小票尾
    private String customImg;           //自定义图片
    private String printCustomImg;      //打印自定义图标
    private int userInfoId;             //商户Id
    /**
     * Boxed so it can hold null; two setters below write it.
     */
    private Integer storeId;            //门店id
    private String deviceId;            //终端设备id
    private int status;                 //状态

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getStyleCode() {
        return styleCode;
    }

    public void setStyleCode(int styleCode) {
        this.styleCode = styleCode;
    }

    public int getUsedCode() {
        return usedCode;
    }

    public void setUsedCode(int usedCode) {
        this.usedCode = usedCode;
    }

    public int getPrintCount() {
        return printCount;
    }

    public void setPrintCount(int printCount) {
        this.printCount = printCount;
    }

    public String getCustomHeader() {
        return customHeader;
    }

    public void setCustomHeader(String customHeader) {
        this.customHeader = customHeader;
    }

    public String getCustomTail() {
        return customTail;
    }

    public void setCustomTail(String customTail) {
        this.customTail = customTail;
    }

    public String getCustomImg() {
        return customImg;
    }

    public void setCustomImg(String customImg) {
        this.customImg = customImg;
    }

    public int getUserInfoId() {
        return userInfoId;
    }

    public void setUserInfoId(int userInfoId) {
        this.userInfoId = userInfoId;
    }

    /**
     * Null on a new instance until a setter runs.
     */
    public Integer getStoreId() {
        return storeId;
    }

    /**
     * This int overload autoboxes, so it can never store null; a literal argument such as 5
     * selects this overload over the Integer one.
     */
    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPrintCustomImg() {
        return printCustomImg;
    }

    public void setPrintCustomImg(String printCustomImg) {
        this.printCustomImg = printCustomImg;
    }

    /**
     * Unlike the int overload, this one accepts null and can clear the store id; an Integer
     * argument selects it without unboxing.
     */
    public void setStoreId(Integer storeId) {
        this.storeId = storeId;
    }

    /**
     * String fields are quoted and numbers are not; a null field prints as the text null.
     */
    @Override
    public String toString() {
        return "TerminalPrintTemplateGroupsVo{" +
                "id=" + id +
                ", styleCode=" + styleCode +
                ", usedCode=" + usedCode +
                ", printCount=" + printCount +
                ", customHeader='" + customHeader + '\'' +
                ", customTail='" + customTail + '\'' +
                ", customImg='" + customImg + '\'' +
                ", printCustomImg='" + printCustomImg + '\'' +
                ", userInfoId=" + userInfoId +
                ", storeId=" + storeId +
                ", deviceId='" + deviceId + '\'' +
                ", status=" + status +
                '}';
    }
}
