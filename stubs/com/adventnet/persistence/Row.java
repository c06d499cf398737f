/* Stand-in for the host monitoring server's table row: a table name and its column values. */
package com.adventnet.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

public class Row
{
	private final String tableName;
	private final Map<String,Object> values = new LinkedHashMap<String,Object>();

	public Row(String tableName)
	{
		this.tableName = tableName;
	}

	public String getTableName()
	{
		return tableName;
	}

	public void set(String column, Object value)
	{
		values.put(column, value);
	}

	public Object get(String column)
	{
		return values.get(column);
	}

	public Row copy()
	{
		Row row = new Row(tableName);
		row.values.putAll(values);
		return row;
	}

	@Override
	public String toString()
	{
		return tableName + values;
	}
}
