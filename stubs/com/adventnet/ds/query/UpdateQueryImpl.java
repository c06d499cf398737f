/* Stand-in for the host monitoring server's update query: the columns to set on the rows of one table. */
package com.adventnet.ds.query;

import java.util.LinkedHashMap;
import java.util.Map;

public class UpdateQueryImpl implements UpdateQuery
{
	private final String tableName;
	private final Map<String,Object> updateColumns = new LinkedHashMap<String,Object>();
	private Criteria criteria;

	public UpdateQueryImpl(String tableName)
	{
		this.tableName = tableName;
	}

	@Override
	public void setUpdateColumn(String column, Object value)
	{
		updateColumns.put(column, value);
	}

	@Override
	public void setCriteria(Criteria criteria)
	{
		this.criteria = criteria;
	}

	@Override
	public String getTableName()
	{
		return tableName;
	}

	@Override
	public Map<String,Object> getUpdateColumns()
	{
		return updateColumns;
	}

	@Override
	public Criteria getCriteria()
	{
		return criteria;
	}

	@Override
	public String toString()
	{
		return "UPDATE " + tableName + " " + updateColumns;
	}
}
