/*
 * Maps plain Java classes to SQLite tables by reflection. getTableInfo builds, once per class, a
 * cached description of the table name, the columns taken from instance fields, and the single
 * primary-key column, and every public method goes through it. createTableSql turns that
 * description into a create statement. toContentValues feeds insert and insertAll to write objects
 * out. cursorToList reads rows back through getColumnIndexes and fillObject. Only int, long and
 * String fields can be stored.
 */
package com.mivonia.base.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbHelper {

	/**
	 * Filled lazily by getTableInfo and never cleared; a class is only cached after it passes
	 * every check, so an invalid class throws again on each call.
	 */
	private static Map<Class, TableInfo> tableCache = new HashMap<>();

	private static TableInfo getTableInfo(Class clazz) {
		TableInfo result = tableCache.get(clazz);
		if (result == null) {
			result = new TableInfo();
			Table table = (Table) clazz.getAnnotation(Table.class);
			if (table != null) {
				// A @Table whose tableName is left at its default or set empty is rejected rather
				// than falling back to the class name; without @Table the simple class name is
				// used.
				if (table.tableName().length() == 0) {
					throw new RuntimeException("表名不正确:" + clazz);
				}
				result.tableName = table.tableName();
			} else {
				result.tableName = clazz.getSimpleName();
			}
			// Only fields declared on the class itself are read, not inherited ones; fields
			// without @Column still become columns, named after the field.
			for (Field f : clazz.getDeclaredFields()) {
				Column column = f.getAnnotation(Column.class);
				if (column != null) {
					if (!column.enabled()) {
						continue;
					}
				}
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
					continue;
				}
				// Makes private fields readable and writable for later use by fillObject and
				// toContentValues.
				f.setAccessible(true);
				ColumnInfo columnInfo = new ColumnInfo();
				columnInfo.columnName = f.getName();
				columnInfo.field = f;
				result.columns.add(columnInfo);
				// The primary column is still added to columns, flagged primary, so createTableSql
				// and toContentValues can skip it while fillObject still fills it; a second
				// primary field throws.
				if (column != null && column.primaryKey()) {
					columnInfo.primary = true;
					if (result.primaryColumn != null) {
						throw new RuntimeException("不能有2个主码:" + clazz);
					}
					result.primaryColumn = columnInfo;
				}
			}
			if (result.primaryColumn == null) {
				throw new RuntimeException("必须有主码:" + clazz);
			}
			tableCache.put(clazz, result);
		}
		return result;
	}

	/**
	 * Needs a public no-argument constructor; any failure is printed and turned into null, which
	 * cursorToList converts into an exception.
	 */
	private static <T> T newInstance(Class<T> clazz) {
		try {
			Constructor<T> c = clazz.getConstructor((Class[]) null);
			return c.newInstance((Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String createTableSql(Class clazz) {
		TableInfo tableInfo = getTableInfo(clazz);
		StringBuilder builder = new StringBuilder();
		builder.append("create table if not exists ");
		builder.append(tableInfo.tableName);
		builder.append("(");
		builder.append(tableInfo.primaryColumn.columnName);
		builder.append(" integer primary key autoincrement,");
		for (ColumnInfo info : tableInfo.columns) {
			if (info.primary) {
				continue;
			}
			builder.append(info.columnName);
			Class fieldType = info.field.getType();
			if (fieldType == int.class || fieldType == long.class) {
				builder.append(" integer,");
			} else if (fieldType == String.class) {
				builder.append(" text,");
			} else {
				throw new RuntimeException("仅支持int,long,String");
			}
		}
		// Drops the trailing comma; when the primary key is the only column, this removes the
		// comma after autoincrement.
		builder.setLength(builder.length() - 1);
		builder.append(");");
		return builder.toString();
	}

	/**
	 * Indexes line up with tableInfo.columns by position, and a column absent from the cursor gets
	 * -1; they are looked up once per cursor instead of once per row.
	 */
	private static int[] getColumnIndexes(Cursor c, TableInfo tableInfo) {
		int[] columnIndexes = new int[tableInfo.columns.size()];
		for (int i = 0; i < tableInfo.columns.size(); i++) {
			columnIndexes[i] = c.getColumnIndex(tableInfo.columns.get(i).columnName);
		}
		return columnIndexes;
	}

	/**
	 * Every value is read as a string and parsed by field type. A column missing from the cursor
	 * leaves the field at the value the constructor gave it, and fields of other types are left
	 * untouched.
	 */
	private static void fillObject(Cursor c, Object o, TableInfo tableInfo, int[] columnIndexes) {
		for (int i = 0; i < tableInfo.columns.size(); i++) {
			ColumnInfo columnInfo = tableInfo.columns.get(i);
			int index = columnIndexes[i];
			if (index > -1) {
				String dv = c.getString(index);
				Class fieldType = columnInfo.field.getType();
				try {
					if (fieldType == int.class) {
						columnInfo.field.setInt(o, Integer.parseInt(dv));
					} else if (fieldType == long.class) {
						columnInfo.field.setLong(o, Long.parseLong(dv));
					} else if (fieldType == String.class) {
						columnInfo.field.set(o, dv);
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Walks the cursor with moveToNext from its current position, so a fresh cursor yields every
	 * row; the cursor is not closed here.
	 */
	public static <T> List<T> cursorToList(Cursor c, Class<T> clazz) {
		List<T> data = new ArrayList<>();
		TableInfo tableInfo = getTableInfo(clazz);
		int[] indexes = getColumnIndexes(c, tableInfo);
		while (c.moveToNext()) {
			T o = newInstance(clazz);
			if (o == null) {
				throw new RuntimeException("需要一个空参构造方法:" + clazz);
			}
			fillObject(c, o, tableInfo, indexes);
			data.add(o);
		}
		return data;
	}

	/**
	 * Field.get boxes primitives, so int and long fields arrive as Integer and Long; a null String
	 * is left out of the values. The primary key is skipped so SQLite assigns it.
	 */
	private static ContentValues toContentValues(Object model) {
		TableInfo tableInfo = getTableInfo(model.getClass());
		ContentValues cv = new ContentValues();
		for (ColumnInfo field : tableInfo.columns) {
			try {
				if (field.primary) {
					continue;
				}
				Object dv = field.field.get(model);
				if (dv != null) {
					if (dv instanceof Long) {
						cv.put(field.columnName, (Long) dv);
					} else if (dv instanceof Integer) {
						cv.put(field.columnName, (Integer) dv);
					} else if (dv instanceof String) {
						cv.put(field.columnName, (String) dv);
					} else {
						throw new RuntimeException("仅支持int,long,String,传入的类型是:" + dv.getClass());
					}
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException("访问对象失败", e);
			}
		}
		return cv;
	}

	public static long insert(Object model, SQLiteDatabase sdb) {
		ContentValues cv = toContentValues(model);
		TableInfo tableInfo = getTableInfo(model.getClass());
		// Returns the new row id, or -1 if SQLiteDatabase.insert fails.
		return sdb.insert(tableInfo.tableName, null, cv);
	}

	/**
	 * All models are written into the table of the first model's class, in one transaction. Rows
	 * whose insert returns -1 are not counted but do not abort. Example: three models where the
	 * second insert returns -1 commit and return 2.
	 */
	public static int insertAll(List<?> models, SQLiteDatabase sdb) {
		if (models.isEmpty()) {
			return 0;
		}
		int count = 0;
		TableInfo tableInfo = getTableInfo(models.get(0).getClass());
		sdb.beginTransaction();
		try {
			for (Object model : models) {
				ContentValues cv = toContentValues(model);
				long r = sdb.insert(tableInfo.tableName, null, cv);
				if (r > -1) {
					count++;
				}
			}
			sdb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		} finally {
			sdb.endTransaction();
		}
		return count;
	}
}
