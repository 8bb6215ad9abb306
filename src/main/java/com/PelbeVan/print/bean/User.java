/*
 * Carries one account through the login, registration and password flows. It holds the identity,
 * the credentials, request-only fields such as country, verification code and code type, the
 * printer codes and the login time. Several fields are write-only or read-only in this class.
 */
package com.PelbeVan.print.bean;

import java.io.Serializable;

/**
 * 用户
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String nickName;
    private String mobilePhone;
    private String password;
    private String newPassword;
    private String country;
    private String verificationCode;
    /**
     * Defaults to 0 when it is never set.
     */
    private int codeType;   // 1 = 找回密码
    private int regType;
    /**
     * Holds several codes in one string, so split it on spaces to get each code. For example, "A1
     * B2" gives two codes.
     */
    private String woid;    // 打印机识别码，空格分隔
    /**
     * Stays 0 until setLoginTime runs, and this class fixes no unit for it.
     */
    private long loginTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    public int getRegType() {
        return regType;
    }

    public String getWoid() {
        return woid;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }
}
