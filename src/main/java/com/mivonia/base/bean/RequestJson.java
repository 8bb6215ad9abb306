/*
 * Carries a request's parameter string together with appid, cmpid and appmac as plain fields with
 * getters and setters and no validation. toString prints all four values.
 */
package com.mivonia.base.bean;

/**
 * JSON格式的请求消息
 */
public class RequestJson  {
  /**
   * Stays null until set; toString then prints it as the text null inside quotes.
   */
  private String parameter;

  private String  appid;
  private String  cmpid;
  private String  appmac;

  public String getParameter() {
    return parameter;
  }

  public void setParameter(String parameter) {
    this.parameter = parameter;
  }

  public String getAppid() {
    return appid;
  }

  public void setAppid(String appid) {
    this.appid = appid;
  }

  public String getCmpid() {
    return cmpid;
  }

  public void setCmpid(String cmpid) {
    this.cmpid = cmpid;
  }

  public String getAppmac() {
    return appmac;
  }

  public void setAppmac(String appmac) {
    this.appmac = appmac;
  }

  @Override
  public String toString() {
    return "RequestJson{" +
        "parameter='" + parameter + '\'' +
        ", appid='" + appid + '\'' +
        ", cmpid='" + cmpid + '\'' +
        ", appmac='" + appmac + '\'' +
        '}';
  }
}
