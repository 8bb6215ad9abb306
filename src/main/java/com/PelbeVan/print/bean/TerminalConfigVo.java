/*
 * Holds a terminal's configuration: three code strings, the cloud server's name, IP and port, two
 * Integer timing settings and a list of device IDs. The port defaults to 8806 while every other
 * field starts null until its setter runs, and no value is checked or combined with another.
 */
package com.PelbeVan.print.bean;

import java.util.List;

public class TerminalConfigVo {
    private String activeCode;
    private String bindCode;
    private String initCode;
    private String cloudServerName;
    private String cloudServerIP;
    /**
     * An int, so it is never null; nothing checks the range, and setCloudServerPort accepts values
     * outside 0 to 65535.
     */
    private int cloudServerPort=8806;
    /**
     * heartBeatBreak and autoConnectTime are Integer, so unboxing an unset one into an int throws
     * NullPointerException; no unit is recorded here.
     */
    private Integer heartBeatBreak;
    private Integer autoConnectTime;
    /**
     * Stays null until setDeviceIds; the setter keeps the caller's list itself, so later changes
     * to that list show through the getter.
     */
    private List<String> deviceIds;

    public String getActiveCode() {
        return activeCode;
    }

    public void setActiveCode(String activeCode) {
        this.activeCode = activeCode;
    }

    public String getBindCode() {
        return bindCode;
    }

    public void setBindCode(String bindCode) {
        this.bindCode = bindCode;
    }

    public String getInitCode() {
        return initCode;
    }

    public void setInitCode(String initCode) {
        this.initCode = initCode;
    }

    public String getCloudServerName() {
        return cloudServerName;
    }

    public void setCloudServerName(String cloudServerName) {
        this.cloudServerName = cloudServerName;
    }

    public String getCloudServerIP() {
        return cloudServerIP;
    }

    public void setCloudServerIP(String cloudServerIP) {
        this.cloudServerIP = cloudServerIP;
    }

    public int getCloudServerPort() {
        return cloudServerPort;
    }

    public void setCloudServerPort(int cloudServerPort) {
        this.cloudServerPort = cloudServerPort;
    }

    public Integer getHeartBeatBreak() {
        return heartBeatBreak;
    }

    public void setHeartBeatBreak(Integer heartBeatBreak) {
        this.heartBeatBreak = heartBeatBreak;
    }

    public Integer getAutoConnectTime() {
        return autoConnectTime;
    }

    public void setAutoConnectTime(Integer autoConnectTime) {
        this.autoConnectTime = autoConnectTime;
    }

    public List<String> getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(List<String> deviceIds) {
        this.deviceIds = deviceIds;
    }

    /**
     * Prints every field, with string fields in single quotes and unset ones as null, e.g. a fresh
     * object shows cloudServerPort=8806 and activeCode='null'.
     */
    @Override
    public String toString() {
        return "TerminalConfigVo{" +
                "activeCode='" + activeCode + '\'' +
                ", bindCode='" + bindCode + '\'' +
                ", initCode='" + initCode + '\'' +
                ", cloudServerName='" + cloudServerName + '\'' +
                ", cloudServerIP='" + cloudServerIP + '\'' +
                ", cloudServerPort=" + cloudServerPort +
                ", heartBeatBreak=" + heartBeatBreak +
                ", autoConnectTime=" + autoConnectTime +
                ", deviceIds=" + deviceIds +
                '}';
    }
}
