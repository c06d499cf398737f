/* Stand-in for the host monitoring server's persistence API: the tables are held in memory for the life of the JVM. */
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataAccess
{
	private static final Map<String,List<Row>> TABLES = new LinkedHashMap<String,List<Row>>();

	public static DataObject constructDataObject()
	{
		return new WritableDataObject();
	}

	public static synchronized List<String> getTableNames()
	{
		return new ArrayList<String>(TABLES.keySet());
	}

	/** Stores every row of the DataObject. */
	public static synchronized void update(DataObject dataObject) throws DataAccessException
	{
		for(String table : dataObject.getTableNames())
		{
			Iterator<Row> rows = dataObject.getRows(table);
			List<Row> stored = TABLES.computeIfAbsent(table, t -> new ArrayList<Row>());
			rows.forEachRemaining(stored::add);
		}
	}

	/** Sets the query's columns on every stored row its criteria match. */
	public static synchronized void update(UpdateQuery query) throws DataAccessException
	{
		for(Row row : TABLES.getOrDefault(query.getTableName(), new ArrayList<Row>()))
		{
			if(query.getCriteria().matches(row))
			{
				query.getUpdateColumns().forEach(row::set);
			}
		}
	}

	/** Copies of the stored rows of the table that the criteria match; all of them when it is null. */
	public static synchronized DataObject get(String tableName, Criteria criteria) throws DataAccessException
	{
		DataObject result = new WritableDataObject();
		for(Row row : TABLES.getOrDefault(tableName, new ArrayList<Row>()))
		{
			if(criteria == null || criteria.matches(row))
			{
				result.addRow(row.copy());
			}
		}
		return result;
	}

	public static synchronized void delete(Criteria criteria) throws DataAccessException
	{
		TABLES.getOrDefault(criteria.getColumn().getTableName(), new ArrayList<Row>()).removeIf(criteria::matches);
	}
}
