/*
 * Holds a class's table name, its primary column, and all its mapped columns in the order DbHelper
 * read them.
 */
package com.mivonia.base.orm;

import java.util.ArrayList;
import java.util.List;

class TableInfo {
    public String tableName;
    public ColumnInfo primaryColumn;
    public List<ColumnInfo> columns;

	public TableInfo() {
		columns = new ArrayList<>();
	}

}
