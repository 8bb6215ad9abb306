/*
 * Holds one stored push message: its text fields, receive time, a read flag, a type code and raw
 * extra data. Only getters and setters are present, and nothing checks that msgType matches a
 * MessageType.
 */
package com.PelbeVan.print.bean;

/**
 * 推送消息（tab_message）
 */
public class MyMessage {
    private String _id;
    private String title;
    private String description;
    private String content;
    private String receiveTime;
    private int read;
    private String receiveID;
    /**
     * Holds the int code of a MessageType. Compare it with getType() rather than with the enum's
     * ordinal; for example, a cancellation carries 2.
     */
    private int msgType;
    private String remarks;
    /**
     * Kept as a raw string and never parsed in this class.
     */
    private String data;

    /**
     * 推送消息类型（msgType）
     */
    public enum MessageType {
        /**
         * The codes are given explicitly, so reordering the constants would not change the values
         * that msgType is compared with.
         */
        通知(0), 新订单(1), 订单取消(2);

        private final int type;

        MessageType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public String getReceiveID() {
        return receiveID;
    }

    public void setReceiveID(String receiveID) {
        this.receiveID = receiveID;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
