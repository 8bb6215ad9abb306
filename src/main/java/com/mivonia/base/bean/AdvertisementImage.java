/*
 * Holds an advertisement image's path and a url as plain properties, with no logic of its own.
 */
package com.mivonia.base.bean;

/**
 * 启动页广告图片
 */
public class AdvertisementImage {
    private String imagePath;
    private String url;

    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
