/*
 * Describes one server as a name, a main url and an optional Standby list of further addresses;
 * ServerActivity lists the url first, followed by the standby addresses.
 */
package com.mivonia.base.bean;

/**
 * 服务器配置
 */
public class Server {
    private String name;
    private String url;
    private Standby standby;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public Standby getStandby() { return standby; }
    public void setStandby(Standby standby) { this.standby = standby; }

    @Override
    public String toString() {
        return "Server{name='" + name + "', url='" + url + "', standby=" + standby + '}';
    }
}
