/*
 * Describes one material image by its URL and uploader, with an optional loaded Bitmap. The bitmap
 * is transient, so Java serialization keeps only url and uploadUser. A deserialized copy therefore
 * has a null bitmap until setBitmap runs.
 */
package com.PelbeVan.print.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 素材图片
 */
public class MyImages implements Serializable {
    private static final long serialVersionUID = 1L;

    private String url;
    private String uploadUser;
    private transient Bitmap bitmap;

    public MyImages() {
    }

    public MyImages(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUploadUser() {
        return uploadUser;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        // Leaves out the bitmap.
        return "MyImages [url=" + url + ", uploadUser=" + uploadUser + "]";
    }
}
