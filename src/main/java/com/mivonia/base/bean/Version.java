/*
 * Describes an available app release: type, customer, a numeric versionCode, a display name,
 * update notes, a package url and a separate appURL. versionName, updateContent, url and appURL
 * have getters but no setters.
 */
package com.mivonia.base.bean;

/**
 * 版本信息
 */
public class Version {
    private String appType;
    private String customer;
    private int versionCode;
    private String versionName;
    private String updateContent;
    private String url;
    private String appURL;

    public String getAppType() { return appType; }
    public void setAppType(String appType) { this.appType = appType; }
    public String getCustomer() { return customer; }
    public void setCustomer(String customer) { this.customer = customer; }
    public int getVersionCode() { return versionCode; }
    public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
    public String getVersionName() { return versionName; }
    public String getUpdateContent() { return updateContent; }
    public String getUrl() { return url; }
    public String getAppURL() { return appURL; }
}
