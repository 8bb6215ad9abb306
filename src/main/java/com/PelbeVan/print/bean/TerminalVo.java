/*
 * Carries one print terminal's identity and state between Gson JSON and the app: owning merchant
 * and store, assigned template, device id and name, business, binding and online status, device
 * and power type, master device id and volume. Every field is a reference type, so a key missing
 * from the JSON leaves null rather than 0. The getters and setters pass values straight through.
 * The DEVICE_TYPE_* constants at the end name the deviceType codes 1, 3, 5 and 7 listed on that
 * field.
 */
package com.PelbeVan.print.bean;

import com.google.gson.annotations.SerializedName;

/**
 *  终端实体
 */
public class TerminalVo {


    @SerializedName("id")
    private Integer id;

    @SerializedName("userInfoId")
    private Integer userInfoId;

    @SerializedName("storeId")
    private Integer storeId;

    /**
     * Held as a String, although the other ids are Integer.
     */
    @SerializedName("printTemplateId")
    private String printTemplateId;

    private String deviceName;//终端名称
    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("businessStatus")
    private Integer businessStatus;     //营业状态(0打烊、1营业)

    @SerializedName("bindStatus")
    private Integer bindStatus;         //0 未绑定 1 已绑定

    @SerializedName("lineStatus")
    private Integer lineStatus;         //0 离线 1 在线


    /**
     * This is a single String rather than a list; the class does not define a separator format.
     */
    private String terminalIds;//终端ID 集合

    /**
     * Compare against the DEVICE_TYPE_* constants at the end of the class rather than against bare
     * numbers.
     */
    private Integer deviceType;      //典型值 1 3  5  7   (1WIFI、3GPRS、5GPRS/WIFI、7BT/GPRS/WIFI)

    private Integer terminalType;       //典型值 （1 插电 、 2 非插电）


    private Integer deviceMasterId;     //非插电主机id


    private Integer volumeValue;     //音量值


    /**
     * Gson can build instances through this no-arg constructor, so any field missing from the JSON
     * stays null.
     */
    public TerminalVo() {
    }


    public Integer getId() {
        return id;
    }

    /**
     * This primitive overload autoboxes, so it cannot clear the id to null; setId(Integer) below
     * can.
     */
    public void setId(int id) {
        this.id = id;
    }

    public Integer getUserInfoId() {
        return userInfoId;
    }

    public void setUserInfoId(Integer userInfoId) {
        this.userInfoId = userInfoId;
    }

    public Integer getStoreId() {
        return storeId;
    }

    public void setStoreId(Integer storeId) {
        this.storeId = storeId;
    }

    public String getPrintTemplateId() {
        return printTemplateId;
    }

    public void setPrintTemplateId(String printTemplateId) {
        this.printTemplateId = printTemplateId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }


    public Integer getBusinessStatus() {
        return businessStatus;
    }

    public void setBusinessStatus(Integer businessStatus) {
        this.businessStatus = businessStatus;
    }

    public Integer getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(Integer bindStatus) {
        this.bindStatus = bindStatus;
    }

    public Integer getLineStatus() {
        return lineStatus;
    }

    public void setLineStatus(Integer lineStatus) {
        this.lineStatus = lineStatus;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public String getTerminalIds() {
        return terminalIds;
    }

    public void setTerminalIds(String terminalIds) {
        this.terminalIds = terminalIds;
    }


    public Integer getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(Integer terminalType) {
        this.terminalType = terminalType;
    }


    /**
     * Chosen over setId(int) whenever the argument is an Integer, including null.
     */
    public void setId(Integer id) {
        this.id = id;
    }


    public Integer getDeviceMasterId() {
        return deviceMasterId;
    }

    public void setDeviceMasterId(Integer deviceMasterId) {
        this.deviceMasterId = deviceMasterId;
    }

    public Integer getVolumeValue() {
        return volumeValue;
    }

    public void setVolumeValue(Integer volumeValue) {
        this.volumeValue = volumeValue;
    }

    /**
     * String fields are quoted and numeric ones are not; an unset field prints as null.
     */
    @Override
    public String toString() {
        return "TerminalVo{" +
                "id=" + id +
                ", userInfoId=" + userInfoId +
                ", storeId=" + storeId +
                ", printTemplateId='" + printTemplateId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", businessStatus=" + businessStatus +
                ", bindStatus=" + bindStatus +
                ", lineStatus=" + lineStatus +
                ", terminalIds='" + terminalIds + '\'' +
                ", deviceType=" + deviceType +
                ", terminalType=" + terminalType +
                ", deviceMasterId=" + deviceMasterId +
                ", volumeValue=" + volumeValue +
                '}';
    }


    /**
     * GPRS 终端
     */
    public static final int DEVICE_TYPE_GPRS = 3;

    /**
     * WiFi 终端
     */
    public static final int DEVICE_TYPE_WIFI = 1;

    /**
     * GPRS/WiFi 终端
     */
    public static final int DEVICE_TYPE_GPRS_WIFI = 5;

    /**
     * 蓝牙/GPRS/WiFi 终端
     */
    public static final int DEVICE_TYPE_BT_GPRS_WIFI = 7;


}
