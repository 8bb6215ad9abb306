/*
 * Holds one SMS with its addressee, content and date. Only the content can be read back, because
 * addressee and date have setters but no getters.
 */
package com.PelbeVan.print.bean;

/**
 * 收到的短信
 */
public class MySMS {
    private String addressee;
    private String content;
    private String date;

    public void setAddressee(String addressee) {
        this.addressee = addressee;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
