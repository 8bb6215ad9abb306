/*
 * Describes one mapped field: its reflected Field, its column name and whether it is the primary
 * key.
 */
package com.mivonia.base.orm;

import java.lang.reflect.Field;

class ColumnInfo {
    public Field field;
    public String columnName;
    public boolean primary;
}
