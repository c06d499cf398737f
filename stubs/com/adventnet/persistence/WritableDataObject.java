/* Stand-in for the host monitoring server's in-memory DataObject. */
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WritableDataObject implements DataObject
{
	private final Map<String,List<Row>> tables = new LinkedHashMap<String,List<Row>>();

	@Override
	public void addRow(Row row)
	{
		tables.computeIfAbsent(row.getTableName(), t -> new ArrayList<Row>()).add(row);
	}

	@Override
	public Iterator<Row> getRows(String tableName)
	{
		return tables.getOrDefault(tableName, Collections.<Row>emptyList()).iterator();
	}

	@Override
	public List<String> getTableNames()
	{
		return new ArrayList<String>(tables.keySet());
	}

	/** A copy whose rows are copies, so changes to one side do not reach the other. */
	@Override
	public Object clone()
	{
		WritableDataObject copy = new WritableDataObject();
		tables.values().forEach(rows -> rows.forEach(row -> copy.addRow(row.copy())));
		return copy;
	}

	@Override
	public String toString()
	{
		return tables.toString();
	}
}
