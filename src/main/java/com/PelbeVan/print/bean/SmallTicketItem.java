/*
 * Holds one goods line of a small ticket as four free text fields, plus the owner id, the server
 * number, a pin flag and its time. Because the fields are plain strings, nothing here keeps the
 * subtotal consistent with price and quantity. For example, price "2.5" and quantity "4" still
 * need "10" written into edit4 by the caller.
 */
package com.PelbeVan.print.bean;

import java.io.Serializable;

/**
 * 小票商品行（TAB_ITEM）：edit1 名称、edit2 单价、edit3 数量、edit4 小计
 */
public class SmallTicketItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private int userID;
    /**
     * An int field defaults to 0, not -1, so a new item must be given -1 explicitly to mark it as
     * not yet on the server.
     */
    private int dataID;     // -1 = 服务器上还没有
    private String edit1;
    private String edit2;
    private String edit3;
    private String edit4;
    /**
     * Defaults to 0 when it is never set.
     */
    private int top;        // 1 = 置顶
    private String date;    // 置顶时间（topDate）

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getDataID() {
        return dataID;
    }

    public void setDataID(int dataID) {
        this.dataID = dataID;
    }

    public String getEdit1() {
        return edit1;
    }

    public void setEdit1(String edit1) {
        this.edit1 = edit1;
    }

    public String getEdit2() {
        return edit2;
    }

    public void setEdit2(String edit2) {
        this.edit2 = edit2;
    }

    public String getEdit3() {
        return edit3;
    }

    public void setEdit3(String edit3) {
        this.edit3 = edit3;
    }

    public String getEdit4() {
        return edit4;
    }

    public void setEdit4(String edit4) {
        this.edit4 = edit4;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
