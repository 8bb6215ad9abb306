/*
 * Holds a server reply: a success flag, a code, a description, a payload of any type, paging
 * totals, row text and the JSON text kept alongside. encode and sessionid have getters but no
 * setters.
 */
package com.mivonia.base.bean;

/**
 * 服务器返回结果
 */
public class ResultDesc {
    private boolean success;
    private String code;
    private String desc;
    private Object data;
    private String encode;
    private String sessionid;
    /**
     * transient, so Java serialization and serializers that honour the modifier leave it out; it
     * is filled only through setResultJson.
     */
    private transient String resultJson;
    private int total;
    private int totalPage;
    private String rows;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
    public String getEncode() { return encode; }
    public String getSessionid() { return sessionid; }
    public String getResultJson() { return resultJson; }
    public void setResultJson(String resultJson) { this.resultJson = resultJson; }
    public int getTotal() { return total; }
    public void setTotal(int total) { this.total = total; }
    public int getTotalPage() { return totalPage; }
    public void setTotalPage(int totalPage) { this.totalPage = totalPage; }
    public String getRows() { return rows; }
    public void setRows(String rows) { this.rows = rows; }

    @Override
    public String toString() {
        // Shows only success, code, desc and data; the other fields are left out.
        return "ResultDesc{success=" + success + ", code='" + code + "', desc='" + desc + "', data=" + data + '}';
    }
}
