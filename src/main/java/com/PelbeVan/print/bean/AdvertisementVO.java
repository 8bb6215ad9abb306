/*
 * Carries an image path and a link address, which can only be read through getters.
 */
package com.PelbeVan.print.bean;

/**
 * 启动广告
 */
public class AdvertisementVO {
    private String imagePath;
    private String url;

    public String getImagePath() {
        return imagePath;
    }

    public String getUrl() {
        return url;
    }
}
