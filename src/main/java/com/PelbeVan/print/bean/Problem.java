/*
 * Holds a help question's title, subtitle, content and date. Title and subtitle can only be set,
 * and content and date can only be read.
 */
package com.PelbeVan.print.bean;

/**
 * 问题
 */
public class Problem {
    private String title;
    private String subtitle;
    private String content;
    private String date;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }
}
