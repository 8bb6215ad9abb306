/*
 * Holds one stored small-ticket record, used for both templates and print history. The ticket
 * itself is kept as a JSON string, with its name, remarks, date, owner id and server number
 * alongside. The class defines no equals, so two records compare equal only when they are the same
 * instance.
 */
package com.PelbeVan.print.bean;

import java.io.Serializable;

/**
 * 小票模板（TAB_SMALL_TICKET_DB）与打印历史（TAB_PRINT_HISTORY）的记录
 */
public class SmallTicketDB implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private int userID;
    private String name;
    private String dataJson;   // SmallTicket 的 JSON
    private String remarks;
    /**
     * Has a setter but no getter in this class.
     */
    private String date;
    private int dataID;        // 服务器上的编号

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataJson() {
        return dataJson;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getDataID() {
        return dataID;
    }

    public void setDataID(int dataID) {
        this.dataID = dataID;
    }
}
