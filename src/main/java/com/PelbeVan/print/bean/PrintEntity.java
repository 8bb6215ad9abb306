/*
 * Describes one print job as a type code plus, depending on that type, an image path, a small
 * ticket, a pure text or a content string. Only the @Expose fields are written when Gson is built
 * to require that annotation. The Bitmap is also transient, so a restored entry keeps the path but
 * has a null bitmap until setImageBitmap runs.
 */
package com.PelbeVan.print.bean;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;

/**
 * 打印队列/历史中的一项。
 * printEntityType：0 文字（按图片打印）、1 图片、2 小票、4 纯文本
 */
public class PrintEntity {
    @Expose
    private int printEntityType;
    @Expose
    private String imagePath;
    private transient Bitmap imageBitmap;
    @Expose
    private SmallTicket smallTicket;
    @Expose
    private PureText pureText;
    @Expose
    private String content;

    public int getPrintEntityType() {
        return printEntityType;
    }

    public void setPrintEntityType(int printEntityType) {
        this.printEntityType = printEntityType;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public SmallTicket getSmallTicket() {
        return smallTicket;
    }

    public void setSmallTicket(SmallTicket smallTicket) {
        this.smallTicket = smallTicket;
    }

    public PureText getPureText() {
        return pureText;
    }

    public void setPureText(PureText pureText) {
        this.pureText = pureText;
    }

    /**
     * content has a setter but no getter in this class.
     */
    public void setContent(String content) {
        this.content = content;
    }
}
