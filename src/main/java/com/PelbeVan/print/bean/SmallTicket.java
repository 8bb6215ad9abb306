/*
 * Holds the content of one small receipt: shop name, logo and barcode given both as paths and as
 * in-memory Bitmaps, text sections from topEditor to bottom, an optional date and remarks, a
 * history flag and a list of SmallTicketItem lines. Items are added one at a time through
 * addSmallTicketItem or replaced as a whole list with setItems. Every other field is a plain
 * getter and setter pair.
 */
package com.PelbeVan.print.bean;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Both Bitmap fields are transient (left out of Java serialization and JSON), because android.graphics.Bitmap does
 * not implement Serializable.
 */
public class SmallTicket implements Serializable {

    @Expose
    private String name;        //   店的名字
    @Expose
    private String logoPath;//LOGO图片路径
    /**
     * After Java deserialization this is null even when logoPath came through, so any code needing
     * the image cannot rely on it.
     */
    private transient Bitmap logoBitmap;
    @Expose
    private String topEditor;
    @Expose
    private String bigTitle;//大标题
    @Expose
    private String subtitle;//    子标题
    @Expose
    private String head;
    @Expose
    private String total;       //   合共
    @Expose
    private String tail;
    @Expose
    private String bottom;
    @Expose
    private String barcodePath;//条形码路径
    /**
     * Same as logoBitmap: null after deserialization while barcodePath is kept.
     */
    private transient Bitmap barcodeBitmap;
    /**
     * showDate defaults to false and printDate to null; the two are separate fields and nothing
     * here links one to the other.
     */
    private boolean showDate;   //是否显示日期
    private String printDate;   //日期值
    private String bottonRemarks;//底部备注
    /**
     * Defaults to false when never set.
     */
    private boolean history;    //是否是历史打印

    /**
     * Starts as an empty list so addSmallTicketItem works at once; setItems stores the caller's
     * list itself, and after setItems(null) later adds throw NullPointerException.
     */
    private List<SmallTicketItem> items = new ArrayList<>();
    /**
     * Java serialization compares this value, so changing it makes previously serialized tickets
     * fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    public SmallTicket() {
    }

    public SmallTicket(String name) {
        this.name = name;
    }

    public void addSmallTicketItem(SmallTicketItem smallTicketItem) {
        this.items.add(smallTicketItem);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getTopEditor() {
        return topEditor;
    }

    public void setTopEditor(String topEditor) {
        this.topEditor = topEditor;
    }

    public String getBigTitle() {
        return bigTitle;
    }

    public void setBigTitle(String bigTitle) {
        this.bigTitle = bigTitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTail() {
        return tail;
    }

    public void setTail(String tail) {
        this.tail = tail;
    }

    public String getBottom() {
        return bottom;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }

    public String getBarcodePath() {
        return barcodePath;
    }

    public void setBarcodePath(String barcodePath) {
        this.barcodePath = barcodePath;
    }

    public List<SmallTicketItem> getItems() {
        return this.items;
    }

    public void setItems(List<SmallTicketItem> items) {
        this.items = items;
    }

    public Bitmap getLogoBitmap() {
        return logoBitmap;
    }

    public void setLogoBitmap(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }

    public Bitmap getBarcodeBitmap() {
        return barcodeBitmap;
    }

    public void setBarcodeBitmap(Bitmap barcodeBitmap) {
        this.barcodeBitmap = barcodeBitmap;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    public String getBottonRemarks() {
        return bottonRemarks;
    }

    public void setBottonRemarks(String bottonRemarks) {
        this.bottonRemarks = bottonRemarks;
    }

    public String getPrintDate() {
        return printDate;
    }

    public void setPrintDate(String printDate) {
        this.printDate = printDate;
    }

    public boolean isHistory() {
        return history;
    }

    public void setHistory(boolean history) {
        this.history = history;
    }

    /**
     * Includes both Bitmaps through their default toString and every item, so the output grows
     * with the number of items.
     */
    @Override
    public String toString() {
        return "SmallTicket{" +
                "name='" + name + '\'' +
                ", logoPath='" + logoPath + '\'' +
                ", logoBitmap=" + logoBitmap +
                ", topEditor='" + topEditor + '\'' +
                ", bigTitle='" + bigTitle + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", head='" + head + '\'' +
                ", total='" + total + '\'' +
                ", tail='" + tail + '\'' +
                ", bottom='" + bottom + '\'' +
                ", barcodePath='" + barcodePath + '\'' +
                ", barcodeBitmap=" + barcodeBitmap +
                ", showDate=" + showDate +
                ", printDate='" + printDate + '\'' +
                ", bottonRemarks='" + bottonRemarks + '\'' +
                ", history=" + history +
                ", items=" + items +
                '}';
    }
}
