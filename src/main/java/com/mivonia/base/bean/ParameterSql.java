/*
 * Collects a table name, SQL text, a page number and a list of row maps; add stays null until the
 * first addAdd call creates it.
 */
package com.mivonia.base.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SQL请求参数
 */
public class ParameterSql {
    private String tablename;
    private String sql;
    private int pageNum;
    private List<Map<String, Object>> add;

    public void setTablename(String tablename) { this.tablename = tablename; }
    public void setSql(String sql) { this.sql = sql; }
    public void setPageNum(int pageNum) { this.pageNum = pageNum; }

    /**
     * Rows keep the order of the calls, duplicates included.
     */
    public void addAdd(Map<String, Object> row) {
        if (add == null) {
            add = new ArrayList<Map<String, Object>>();
        }
        add.add(row);
    }
}
